package main.analytics;

import android.os.Bundle;

import java.util.Map;

public class Helper {

    /**
     * Bundle keys are the Param constant names, e.g. ITEM_ID. Null params give an empty bundle.
     */
    public static Bundle ParamToBundle(Map<Param, String> params) {
        Bundle bundle = new Bundle();
        if (params == null) return bundle;
        for (Param param : params.keySet()) {
            bundle.putString(param.name(), params.get(param));
        }
        return bundle;
    }

}
