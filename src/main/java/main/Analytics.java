/*
 * Wraps one Google analytics instance built from the given context and passes each event, given as
 * an Event value or a raw name, with its parameter map straight to it.
 */
package main;

import android.content.Context;

import java.util.Map;

import main.analytics.Event;
import main.analytics.Param;

public class Analytics {

    private main.analytics.google.Analytics googleAnalytics;

    public Analytics(Context context) {
        googleAnalytics = new main.analytics.google.Analytics(context);
    }

    public void addEvent(Event evt, Map<Param, String> params) {
        googleAnalytics.addEvent(evt, params);
    }

    public void addEvent(String evt, Map<Param, String> params) {
        googleAnalytics.addEvent(evt, params);
    }
}
