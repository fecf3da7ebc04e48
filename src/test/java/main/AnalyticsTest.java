/*
 * Checks which Firebase Analytics events the main screen logs as the user opens search and then
 * clears the search history. A Robolectric shadow of FirebaseAnalytics intercepts logEvent,
 * records the event name with its parameters in key order, and then forwards the call to the real
 * method through a reflector, so the library still runs. The test launches MainScreen, clicks the
 * bottom search tab and then the history close button, and compares the whole recorded list, in
 * order, with one string.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import gr.evtabex.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import support.TestApp;
import ui.MainScreen;

/**
 * Analytics events. The shadow gives this class its own Robolectric sandbox, where a second
 * stand-in server cannot bind: the main screen is built directly and needs no server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsTest.Logged.class)
public class AnalyticsTest {

    /** Records what reaches the real FirebaseAnalytics.logEvent, then lets it run. */
    @Implements(FirebaseAnalytics.class)
    public static class Logged {
        /**
         * The list is static so that the test can read what the shadow instance saw; the test
         * clears it first because nothing else resets it between runs.
         */
        static final List<String> events = new ArrayList<>();
        @RealObject
        FirebaseAnalytics real;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // The TreeMap sorts the keys, so the recorded text does not depend on the Bundle's key
            // order; for example, ITEM_ID always comes before ITEM_NAME.
            TreeMap<String, Object> sorted = new TreeMap<>();
            for (String key : params.keySet()) sorted.put(key, params.get(key));
            events.add(name + sorted);
            // @Direct invokes the unshadowed FirebaseAnalytics.logEvent; calling logEvent on the
            // real object directly would land in this shadow again.
            reflector(Real.class, real).logEvent(name, params);
        }
    }

    /**
     * This reflector interface exists only to reach the original logEvent from inside the shadow.
     */
    @ForType(FirebaseAnalytics.class)
    interface Real {
        @Direct
        void logEvent(String name, Bundle params);
    }

    @Test
    public void eventsReachFirebaseWithTheirParameters() {
        Logged.events.clear();
        TestApp.network(true, false);
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Runs the queued main-looper work so that the home page's view_item event is logged
        // before the click.
        TestApp.idle(0);
        main.findViewById(R.id.bottom_search).performClick();
        TestApp.idle(0);
        main.findViewById(R.id.search_history_close).performClick();
        assertEquals("[view_item{ITEM_ID=Homepage, ITEM_NAME=Homepage}, select_content{CONTENT_TYPE=tabbar_search}, "
                + "view_item{ITEM_ID=Search, ITEM_NAME=Search}, clear_search_history{}]", Logged.events.toString());
    }
}
