/*
 * Forwards home-screen and player ad requests, with the listener and the demo-station flag,
 * unchanged to the Google ad implementation in main.ads.google.
 */
package main;

import android.widget.FrameLayout;

public class Ads {

    public static void loadAdForHome(FrameLayout frameLayout, final EvtabexAdListener evtabexAdListener) {
        main.ads.google.Ads.loadAdForHome(frameLayout, evtabexAdListener);
    }

    public static void loadAdForPlayer(FrameLayout frameLayout, boolean isDemoStation, final EvtabexAdListener evtabexAdListener) {
        main.ads.google.Ads.loadAdForPlayer(frameLayout, isDemoStation, evtabexAdListener);
    }
}
