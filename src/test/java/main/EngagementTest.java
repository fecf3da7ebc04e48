/*
 * Covers the AppRate rating prompt and the SAS ad banners on the main screen. The rating test
 * resets the AppRate singleton, then edits its SharedPreferences (launch count and install date)
 * between main-screen launches to step through the cases where the dialog stays hidden and the
 * case where it shows. The banner test opens the player through MainScreen.handler, forces the ad
 * container visible, and after no ad loads checks that the container goes GONE and the logo
 * returns. Clicking close does the same, and a later station gets no banner while
 * AdsManager.PLAY_NOW_BANNER_CLOSED is set.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.ui.SASBannerView;

import gr.evtabex.android.R;

import hotchemi.android.rate.AppRate;

import main.ads.AdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import support.TestApp;
import ui.MainScreen;

/** Rating prompt and ad banners. */
@RunWith(RobolectricTestRunner.class)
public class EngagementTest {

    @Test
    public void ratePromptCountsLaunchesAndDays() {
        // Clears the library's static singleton so that this test's launches build a fresh AppRate
        // rather than reusing one left over from another test.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        Data.setPersonalizedAds(true);
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0);
        TestApp.launch(new Intent(Intent.ACTION_MAIN));
        // The first launch counts as one.
        assertEquals(1, rate.getInt("android_rate_launch_times", 0));
        long day = 86400000L;
        // 12 stored launches plus this one make 13, with the install two days old, and no prompt
        // appears; the launch count alone is not enough.
        rate.edit().putInt("android_rate_launch_times", 12).putLong("android_rate_install_date", System.currentTimeMillis() - 2 * day).commit();
        Robolectric.buildActivity(MainScreen.class).setup();
        assertEquals(13, rate.getInt("android_rate_launch_times", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With 8 stored and the install four days old, the next launch makes 9 and shows nothing,
        // while the launch after that, the 10th, shows the dialog.
        rate.edit().putInt("android_rate_launch_times", 8).putLong("android_rate_install_date", System.currentTimeMillis() - 4 * day).commit();
        Robolectric.buildActivity(MainScreen.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.buildActivity(MainScreen.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Puts the player screen into the state where the ad is shown and the logo hidden, which the
     * banner logic must then undo.
     */
    private static void visibility(MainScreen main, int container, int logo) {
        main.findViewById(R.id.play_now_ad_container).setVisibility(container);
        main.findViewById(R.id.play_now_logo).setVisibility(logo);
    }

    @Test
    public void bannersHideWhenNoAdLoadsAndThePlayerBannerCloses() {
        // This static flag is reset at both the start and the end of the test, because its value
        // outlives the test.
        AdsManager.PLAY_NOW_BANNER_CLOSED = false;
        Core.setPlayingStation(null);
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(((FrameLayout) main.findViewById(R.id.home_ad_view)).getChildAt(0) instanceof SASBannerView);
        assertEquals(View.GONE, main.findViewById(R.id.home_ad_view_container).getVisibility());

        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, 101, 0).sendToTarget();
        assertTrue(TestApp.idleUntil(() -> main.findViewById(R.id.play_now_ad_view) != null));
        visibility(main, View.VISIBLE, View.INVISIBLE);
        // Idles for 4.1 seconds, which is long enough for the banner's load attempt to end with no
        // ad.
        TestApp.idle(4100);
        assertTrue(((FrameLayout) main.findViewById(R.id.play_now_ad_view)).getChildAt(0) instanceof SASBannerView);
        assertEquals(View.GONE, main.findViewById(R.id.play_now_ad_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_now_logo).getVisibility());

        visibility(main, View.VISIBLE, View.INVISIBLE);
        // Closing hides the container, shows the logo again, and sets the closed flag that the
        // next station's player reads.
        main.findViewById(R.id.play_now_ad_close).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.play_now_ad_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.play_now_logo).getVisibility());
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, 102, 0).sendToTarget();
        assertTrue(TestApp.idleUntil(() -> Core.getPlayingStation().id == 102));
        TestApp.idle(4100);
        // With the banner closed, opening station 102 adds no banner view at all.
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.play_now_ad_view)).getChildCount());
        AdsManager.PLAY_NOW_BANNER_CLOSED = false;
    }
}
