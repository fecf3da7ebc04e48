/*
 * A base fragment that gives subclasses a back action and analytics helpers; the helpers forward
 * to the hosting EvtabexActivity and silently drop every failure.
 */
package ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.Map;

import main.analytics.Event;
import main.analytics.Param;

public class CustomFragment extends Fragment {

  	/**
  	 * getActivity() is null once the fragment is detached, and the back press is then skipped.
  	 */
  	public void onSafeBackPressed() {
		Activity activity = getActivity();
		if(activity != null) {
			activity.onBackPressed();
		}
	}

	/**
	 * Any exception, including a null or non-EvtabexActivity host, is swallowed so analytics never
	 * breaks the caller.
	 */
	public void addEvent(Event event,String contentType,String itemId, String itemName) {
		try {
			((EvtabexActivity)getActivity()).addEvent(event, contentType, itemId, itemName);
		}
		catch (Exception ignored) {

		}
	}
	/**
	 * Same forwarding and swallowing as above, for events given as a parameter map.
	 */
	public void addEvent(Event event,Map<Param,String> params) {
		try {
			((EvtabexActivity)getActivity()).addEvent(event,params);
		}
		catch (Exception ignored) {

		}
	}

	public void addEvent(String name, Map<Param,String> params) {
		try {
			((EvtabexActivity)getActivity()).addEvent(name,params);
		}
		catch (Exception ignored) {

		}
	}
}
