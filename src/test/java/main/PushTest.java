/*
 * Checks the OneSignal tags and how opened notifications are handled. usage writes a list of day
 * numbers to SavedData, builds a new Data, and returns the single usage- tag it set; locationTag
 * feeds a country code into LocationModule's geocoder and returns the location- tag. The
 * notification test builds OSNotificationOpenResult objects by hand and passes them to
 * OneSignal.handleNotificationOpened. It then checks three outcomes: an in-focus tap opens the
 * player, a tap while not in focus starts LoadingScreen, and a launch URL starts a view intent.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import gr.evtabex.android.R;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestApp;
import ui.LoadingScreen;
import ui.MainScreen;
import ui.player.PlayerFragment;

/** Push: usage, category and location tags; an opened notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The usage tag Data sends at process start when the app was used the given days ago. */
    private String usage(long... daysAgo) {
        // Day numbers count days since the epoch, computed by integer division of milliseconds by
        // 86,400,000.
        long today = System.currentTimeMillis() / 86400000L;
        StringBuilder days = new StringBuilder();
        // The days are stored comma-separated with a trailing comma; for example, 0, 0, 30 becomes
        // today,today,today-30, with a final comma.
        for (long d : daysAgo) days.append(today - d).append(',');
        app.getSharedPreferences("SavedData", 0).edit().putString("last7daysUsed", days.toString()).commit();
        new Data(app);
        String tag = null;
        for (String k : OneSignal.getTags().keySet()) if (k.startsWith("usage-")) {
            // Fails if more than one usage- tag is present.
            assertEquals(null, tag);
            tag = k;
        }
        return tag;
    }

    @Test
    public void usageTagFollowsTheDaysTheAppWasUsed() {
        // Today twice plus 30 days ago gives none, and the next assertion shows that Data rewrote
        // the list to just today's day, dropping the duplicate and the old day.
        assertEquals("usage-none", usage(0, 0, 30));
        assertEquals(System.currentTimeMillis() / 86400000L + "", app.getSharedPreferences("SavedData", 0).getString("last7daysUsed", ""));
        // Traced cases: 1 and 29 days ago gives light, days 1 through 7 are still light, and days
        // 1 through 8 give heavy.
        assertEquals("usage-light", usage(1, 29));
        assertEquals("usage-light", usage(1, 2, 3, 4, 5, 6, 7));
        assertEquals("usage-heavy", usage(1, 2, 3, 4, 5, 6, 7, 8));
    }

    /**
     * Sets the focus flag and the launch URL, and adds station_id to additionalData only when
     * stationId is positive.
     */
    private static void open(boolean inFocus, String url, int stationId) throws Exception {
        OSNotificationOpenResult r = new OSNotificationOpenResult();
        r.notification = new OSNotification();
        r.notification.isAppInFocus = inFocus;
        r.notification.payload = new OSNotificationPayload();
        r.notification.payload.launchURL = url;
        if (stationId > 0) r.notification.payload.additionalData = new JSONObject().put("station_id", stationId);
        OneSignal.handleNotificationOpened(r);
    }

    /**
     * True once the top fragment is a PlayerFragment that has a view and whose action bar title
     * equals name.
     */
    private static boolean player(MainScreen main, String name) {
        Fragment f = TestApp.top(main);
        return f instanceof PlayerFragment && f.getView() != null
                && name.equals(((TextView) f.getView().findViewById(R.id.player_actionbar_title)).getText().toString());
    }

    @Test
    public void openedNotificationOpensTheStationOrItsLink() throws Exception {
        // The tag is deleted first so that the assertion below sees a tag set by opening station
        // 103.
        OneSignal.deleteTag("category-1");
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        open(true, null, 103);
        assertTrue(TestApp.idleUntil(() -> player(main, "Piraeus Rock 100.3")));
        assertEquals("true", OneSignal.getTags().get("category-1"));
        // A later main screen (a recreate) does not open that station again.
        MainScreen again = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestApp.idle(1000);
        assertFalse(TestApp.top(again) instanceof PlayerFragment);

        // Not in focus, the app starts LoadingScreen, and launching that intent leads on to the
        // player for station 105.
        open(false, null, 105);
        Intent loading = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadingScreen.class.getName(), loading.getComponent().getClassName());
        MainScreen fromLoading = TestApp.launch(loading);
        assertTrue(TestApp.idleUntil(() -> player(fromLoading, "Salonica Rock 101.7")));

        // With a launch URL, the URL takes precedence over station 101, and a view intent carrying
        // FLAG_ACTIVITY_NEW_TASK is started.
        open(true, "http://help.stations.example/news", 101);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("http://help.stations.example/news", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static String locationTag(MainScreen main, String country) {
        // Resets the static flag so that idleUntil waits for this module's own tag.
        LocationModule.setupTag = false;
        LocationModule module = new LocationModule(main);
        Address address = new Address(Locale.US);
        address.setCountryCode(country);
        // The shadowed geocoder answers every lookup with this single address.
        shadowOf(module.gcd).setFromLocation(Collections.singletonList(address));
        assertTrue(TestApp.idleUntil(() -> LocationModule.setupTag));
        for (String k : OneSignal.getTags().keySet()) if (k.startsWith("location-")) return k;
        return null;
    }

    @Test
    public void locationTagIsTheCountryOrTheNearestCity() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        LocationManager lm = main.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // This one location serves both countries: with GR the tag names 200, and with CY only the
        // country appears.
        here.setLatitude(40.7);
        here.setLongitude(23.0);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // Removes location tags left from earlier work so that locationTag finds only the new one.
        for (String k : OneSignal.getTags().keySet()) if (k.startsWith("location-")) OneSignal.deleteTag(k);
        assertEquals("location-GR-200", locationTag(main, "GR"));
        OneSignal.deleteTag("location-GR-200");
        assertEquals("location-CY", locationTag(main, "CY"));
        // Reset so that later tests do not see the flag as true.
        LocationModule.setupTag = false;
    }
}
