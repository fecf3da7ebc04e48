/*
 * Reports app events to Firebase Analytics. An Event value is mapped to Firebase's matching
 * standard event name, then the parameter map is turned into a Bundle by Helper.ParamToBundle and
 * logged.
 */
package main.analytics.google;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import main.analytics.Event;
import main.analytics.Helper;
import main.analytics.Param;

public class Analytics {
    /**
     * Obtained once per Analytics object from FirebaseAnalytics.getInstance with the given
     * context.
     */
    private FirebaseAnalytics firebaseAnalytics;

    public Analytics(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void addEvent(Event event, Map<Param, String> params) {
        String eventName;
        switch (event) {
            case SHARE:
                eventName = FirebaseAnalytics.Event.SHARE;
                break;
            case SEARCH:
                eventName = FirebaseAnalytics.Event.SEARCH;
                break;
            case VIEW_ITEM:
                eventName = FirebaseAnalytics.Event.VIEW_ITEM;
                break;
            case SELECT_CONTENT:
                eventName = FirebaseAnalytics.Event.SELECT_CONTENT;
                break;
            // Each of the four current constants has its own case, so this branch runs only for a
            // constant with no case above, and then the constant's own name is logged.
            default:
                eventName = event.name();
        }
        addEvent(eventName, params);
    }

    /**
     * The event name is passed through unchanged, so callers can log custom names, and null params
     * still log the event with an empty bundle.
     */
    public void addEvent(String eventName, Map<Param, String> params) {
        firebaseAnalytics.logEvent(eventName, Helper.ParamToBundle(params));
    }

}
