/*
 * Robolectric tests that drive the main screen by posting messages to MainScreen.handler and then
 * running its looper with the TestApp helpers. open() clears the playing station and
 * EXTRA_STATION_ID before launching, so no station carries over from an earlier test. One test
 * feeds a stale last-known location and then a fresh fix, and checks the local station list after
 * the clock passes 21 seconds. Another replays start and resume on the home fragment and counts
 * the history list's item decorations. The last makes today the final day of the calendar year and
 * checks that the stored alarm still lands in the future.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import gr.evtabex.android.R;
import main.Core;
import main.Data;
import main.Messages;
import network.NetCities;
import support.TestApp;

/** Home's location timeout and history spacing, and an alarm time already past. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSetAlarmTest {
    MainScreen main;

    /**
     * Resets shared static state before each launch, because Core and Data are static and outlive
     * the previous test's activity.
     */
    void open() {
        Core.setPlayingStation(null);
        Data.EXTRA_STATION_ID = -1;
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        Data.setAutoStartPlayer(true);
    }

    /**
     * Posts OPEN_MY_EVTABEX, clicks the tab-th child of the tab strip and returns the fragment
     * shown in the My container, or null if none is there.
     */
    CustomDualViewList myTab(int tab) {
        MainScreen.handler.sendEmptyMessage(Messages.OPEN_MY_EVTABEX);
        TestApp.idle(0);
        ((ViewGroup) main.findViewById(R.id.my_evtabex_tab)).getChildAt(tab).performClick();
        TestApp.idle(0);
        return (CustomDualViewList) TestApp.top(main).getChildFragmentManager().findFragmentById(R.id.my_evtabex_container);
    }

    /**
     * Builds a location on the network provider, the same provider the test enables, with only
     * latitude and longitude set.
     */
    static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void freshFixOutlivesLocationTimeout() {
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The last-known fix is registered before Home opens, so Home sees it first; the fix
        // simulated after opening is a different place.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(41.0856, 23.5484));
        MainScreen.handler.sendEmptyMessage(Messages.OPEN_HOME);
        TestApp.idle(0);
        shadowOf(lm).simulateLocation(at(37.9838, 23.7275));
        // Moves the looper clock 21 seconds past the simulated fix, beyond the location timeout
        // the test name refers to.
        TestApp.idle(21000);
        // Requests run one at a time, so once this one answers the earlier ones have too.
        boolean[] queued = {false};
        new NetCities((o, c) -> queued[0] = true);
        TestApp.idleUntil(() -> queued[0]);
        // The adapter is read from the Home fragment on top, so the lookup needs Home to be the
        // top fragment.
        Home.LocalCityStationsAdapter local = ((Home) TestApp.top(main)).localCityStationsAdapter;
        // idleUntil reports whether the condition came true, so the test fails if the first local
        // station never becomes id 101.
        assertTrue(TestApp.idleUntil(() -> local.items.length > 0 && local.items[0].id == 101));
    }

    @Test
    public void resumeKeepsOneHistorySpacing() {
        open();
        Fragment home = TestApp.top(main);
        FragmentManager fm = main.getSupportFragmentManager();
        // Capping the lifecycle at STARTED pauses Home without destroying its view, and raising it
        // to RESUMED runs its resume path a second time.
        fm.beginTransaction().setMaxLifecycle(home, Lifecycle.State.STARTED).commitNow();
        fm.beginTransaction().setMaxLifecycle(home, Lifecycle.State.RESUMED).commitNow();
        // After the second resume the history list must still carry exactly one decoration, not
        // one added per resume.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.home_recently_listen_recycler_view)).getItemDecorationCount());
    }

    SetAlarm alarm;

    /**
     * Opens the alarm screen, waits until the station cursor has 8 rows, then clicks the time
     * radio and returns the list of the dialog it opens.
     */
    ListView picker() {
        open();
        MainScreen.handler.sendEmptyMessage(Messages.MENU_SETALARM);
        TestApp.idle(0);
        alarm = (SetAlarm) TestApp.top(main);
        TestApp.idleUntil(() -> {
            // mediaList stays null until the station index is loaded, so the null check keeps the
            // poll from failing early.
            Cursor c = Data.mediaList == null ? null : Data.mediaList.getStations(null);
            return c != null && c.getCount() == 8;
        });
        alarm.timeRadio.performClick();
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void pastAlarmTimeMovesIntoNextYear() {
        ListView list = picker();
        // Picking row 0 fills selectedRadio asynchronously, hence the wait that follows.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        assertTrue(TestApp.idleUntil(() -> alarm.selectedRadio != null));
        // An era that starts tomorrow makes today the last day of its year, as 31 December is.
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        // UTC makes the whole-day arithmetic below land on a midnight boundary.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long day = 86400000L;
        // For example, if now is 20000 days and 5 ms after the epoch, the era starts at 20001 ×
        // 86400000 ms, which is the coming UTC midnight.
        System.setProperty("jdk.calendar.japanese.supplemental.era", "name=Test,abbr=T,since=" + (System.currentTimeMillis() / day + 1) * day);
        Locale.setDefault(Locale.forLanguageTag("ja-JP-u-ca-japanese"));
        try {
            alarm.onTimePicker(0, 0, 0);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
        TestApp.idle(0);
        assertNotNull(Data.getAlarm());
        // The alarm time must be later than now, which means the past time was moved forward
        // rather than stored as it was.
        assertTrue(Data.getAlarm().timeWakeUp > System.currentTimeMillis());
    }
}
