/*
 * Robolectric tests for browsing. Each test launches the app with no extra station and nothing
 * playing, then moves between screens through handler messages, bottom-bar and row clicks and back
 * presses, reading the top fragment after idling the looper. Lists are checked by reading a
 * fragment's private "data" field and rendering it as space-joined header texts and station ids;
 * the number of tokens must equal the adapter's item count. Location comes from the shadow
 * LocationManager, and permission and settings answers are delivered as activity results.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.StationShortDTO;
import gr.evtabex.android.R;
import java.util.List;
import main.Core;
import main.Data;
import main.Messages;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import support.TestApp;
import ui.common.*;
import ui.per_category.PerCategory;
import ui.per_region.PerLocation;
import ui.player.MoreExtraItemList;
import ui.player.MoreList;
import ui.player.PlayerFragment;

/** Home, the stations menu and its lists, location and category tabs, nearby, the player's More tab, list/grid. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    MainScreen main;

    @Before
    public void start() {
        // Static state is reset before launch, so a station id or playing station left by another
        // test cannot steer where the app opens.
        Data.EXTRA_STATION_ID = -1;
        Core.setPlayingStation(null);
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
    }

    Fragment top() {
        // Idling first lets the fragment transaction queued by the last action run before the top
        // fragment is read.
        TestApp.idle(0);
        return TestApp.top(main);
    }

    Fragment send(int what) {
        MainScreen.handler.sendEmptyMessage(what);
        return top();
    }

    Fragment back() {
        main.onBackPressed();
        return top();
    }

    static void where(LocationManager lm, double lat, double lon, boolean fix) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // With fix, the location is delivered to listeners as a new update; without it, it is only
        // stored as the last known location for the network provider.
        if (fix) shadowOf(lm).simulateLocation(l);
        else shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
    }

    LocationManager locationAllowed() {
        // Grants both location permissions and enables the network provider, so the app can read a
        // location without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.itemContainer);
    }

    /** A loaded station list as shown: headers as text, stations as ids. */
    static String shown(Fragment f) {
        // Data and adapter arrive asynchronously, so this waits for both before rendering.
        assertTrue(TestApp.idleUntil(() -> ReflectionHelpers.getField(f, "data") != null && list(f).getAdapter() != null));
        StringBuilder b = new StringBuilder();
        for (Object o : (List<?>) ReflectionHelpers.getField(f, "data"))
            b.append(b.length() > 0 ? " " : "").append(o instanceof StationShortDTO ? "" + ((StationShortDTO) o).id : o);
        // One adapter row per entry; the token count matches only while every header text is a
        // single word.
        assertEquals(b.toString().split(" ").length, list(f).getAdapter().getItemCount());
        return b.toString();
    }

    /** Taps a station row and checks that its player opens. */
    void opens(Fragment f, int position, int station) {
        TestApp.tap(list(f), position);
        Fragment p = top();
        assertTrue(p instanceof PlayerFragment);
        // The player gets its station through the "stationID" argument.
        assertEquals(station, p.getArguments().getInt("stationID"));
    }

    static void click(ListView lv, int position) {
        // Waits until the adapter is set and enough rows are laid out for the position to exist.
        assertTrue(TestApp.idleUntil(() -> lv.getAdapter() != null && lv.getChildCount() > position));
        shadowOf(lv).performItemClick(position);
    }

    static ListView rows(Fragment f) {
        return f.getView().findViewById(R.id.list_view);
    }

    static RecyclerView row(Fragment home, int id) {
        RecyclerView r = home.getView().findViewById(id);
        // A home row loads asynchronously; this waits for at least one laid-out child and a
        // non-empty adapter.
        assertTrue(TestApp.idleUntil(() -> r.getChildCount() > 0 && r.getAdapter().getItemCount() > 0));
        return r;
    }

    @Test
    public void homeRowsHeadersAndTiles() {
        where(locationAllowed(), 37.94, 23.65, false);
        Fragment home = send(Messages.OPEN_HOME);
        RecyclerView local = row(home, R.id.home_local_radio_recycler_view);
        assertEquals(2, local.getAdapter().getItemCount());
        assertEquals("Piraeus Rock 100.3", ((TextView) local.getChildAt(0).findViewById(R.id.home_station_item_text)).getText().toString());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.home_local_radio_container).getVisibility());
        // Recently listened stays hidden until a station has been opened.
        assertEquals(View.GONE, home.getView().findViewById(R.id.home_recently_listen_container).getVisibility());
        row(home, R.id.home_categories).getChildAt(0).performClick();
        Fragment category = top();
        assertTrue(category instanceof PerCategory);
        assertEquals(1, category.getArguments().getInt("categoryId"));
        home = back();
        row(home, R.id.home_top_20_recycler_view).getChildAt(0).performClick();
        PlayerFragment player = (PlayerFragment) top();
        assertEquals(105, player.getArguments().getInt("stationID"));
        // Waiting for the player to finish loading before going back lets station 105 appear first
        // in the recently listened row.
        assertTrue(TestApp.idleUntil(() -> player.getView().findViewById(R.id.player_progress).getVisibility() == View.GONE));
        home = back();
        row(home, R.id.home_recently_listen_recycler_view).getChildAt(0).performClick();
        assertEquals(105, top().getArguments().getInt("stationID"));
        int[] headers = {R.id.home_local_radio, R.id.home_top_20, R.id.home_new_radios, R.id.home_recently_listen};
        Class<?>[] screens = {BrowseLocalStation.class, Top20List.class, NewStationList.class, MyEvtabex.class};
        // Each header opens its own screen; going back first makes sure the click lands on Home.
        for (int i = 0; i < headers.length; i++) {
            home = back();
            assertTrue(home instanceof Home);
            home.getView().findViewById(headers[i]).performClick();
            assertTrue(screens[i].isInstance(top()));
        }
        // Opening the recently listened screen must select the matching bottom-bar tab.
        assertTrue(main.findViewById(R.id.bottom_my_evtabex).isSelected());
    }

    @Test
    public void stationsMenuOpensEachScreenAndItsList() {
        main.findViewById(R.id.bottom_stations).performClick();
        Fragment menu = top();
        Class<?>[] screens = {BrowseByLocation.class, BrowseByCategory.class, BrowseLocalStation.class, FeaturingList.class, Top20List.class, NewStationList.class};
        // Expected lists for menu entries 3 to 5 only; the first three entries open screens
        // without a station list here.
        String[] lists = {"101 106 103", "105 101 103 102 107 106 104 108", "108 107 104"};
        for (int i = 0; i < screens.length; i++) {
            click(rows(menu), i);
            Fragment f = top();
            assertTrue(screens[i].isInstance(f));
            assertTrue(main.findViewById(R.id.bottom_stations).isSelected());
            if (i >= 3) assertEquals(lists[i - 3], shown(f));
            // On the last screen, the row at position 2 must open station 104.
            if (i == 5) opens(f, 2, 104);
            menu = back();
        }
    }

    /** The four tabs of a region or category screen, each tab's list, then list/grid from its bar. */
    void fourTabs(Fragment per, String title, String... tabs) {
        assertEquals(title, ((TextView) per.getView().findViewById(R.id.per_location_actionbar_title)).getText().toString());
        ViewGroup strip = per.getView().findViewById(R.id.per_location_horizontal_tab);
        // A region or category screen always shows exactly four tabs.
        assertEquals(4, strip.getChildCount());
        for (int i = 0; i < 4; i++) {
            strip.getChildAt(i).performClick();
            TestApp.idle(0);
            // Each tab click swaps the child fragment, so the child is looked up again for every
            // tab.
            assertEquals(tabs[i], shown(child(per)));
        }
        View mode = per.getView().findViewById(R.id.per_location_actionbar_change_view);
        mode.performClick();
        TestApp.idle(0);
        assertTrue(mode.isSelected());
        // One press of the mode button switches the child's list from grid to a linear layout.
        assertFalse(list(child(per)).getLayoutManager() instanceof GridLayoutManager);
        // The fourth tab starts with a header, so position 1 is its first station, whose id is the
        // second token; for "Athens 101 102 Piraeus 103 104" that is 101.
        opens(child(per), 1, Integer.parseInt(tabs[3].split(" ")[1]));
    }

    static Fragment child(Fragment per) {
        return per.getChildFragmentManager().findFragmentById(R.id.per_location_fragment_container);
    }

    @Test
    public void browseByLocationRegionsAndFourTabs() {
        Fragment regions = send(Messages.OPEN_BROWSE_BY_LOCATION);
        click(rows(regions), 0);
        Fragment per = top();
        assertTrue(per instanceof PerLocation);
        fourTabs(per, "Attica", "101 103 102 104", "101 102 103 104",
                "Pop 101 Rock 103 News 102 Talk 102 Laiko 104", "Athens 101 102 Piraeus 103 104");
    }

    @Test
    public void browseByCategoryCategoriesAndFourTabs() {
        Fragment categories = send(Messages.OPEN_BROWSE_BY_CATEGORY);
        click(rows(categories), 0);
        Fragment per = top();
        assertTrue(per instanceof PerCategory);
        fourTabs(per, "Music", "105 101 103 107", "101 103 105 107",
                "Pop 101 105 107 Rock 103 105", "Athens 101 Piraeus 103 Thessaloniki 105 Serres 107");
    }

    /** The next activity started for a result with this action, skipping others. */
    ShadowActivity.IntentForResult asked(String action) {
        ShadowActivity.IntentForResult i;
        // Skips result requests with other actions and returns null once none are left.
        do i = shadowOf(main).getNextStartedActivityForResult();
        while (i != null && !action.equals(i.intent.getAction()));
        return i;
    }

    @Test
    public void nearbyAsksPermissionThenSendsToSettingsThenListsNearestCity() {
        // The platform's action and extra names for a runtime permission request, used to find and
        // answer the app's prompts.
        String prompt = "android.content.pm.action.REQUEST_PERMISSIONS", names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        // The permission request already made during launch is answered with a refusal.
        shadowOf(main).receiveResult(asked(prompt).intent, Activity.RESULT_CANCELED, null);
        Fragment near = send(Messages.OPEN_LOCAL_RADIO);
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so after permission is granted the app should send the user to
        // location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Intent ask = asked(prompt).intent;
        String[] wanted = ask.getStringArrayExtra(names);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(wanted);
        // A zero-filled results array marks every requested permission as granted.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(names, wanted)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[wanted.length]));
        TestApp.idle(0);
        Intent settings = asked(Settings.ACTION_LOCATION_SOURCE_SETTINGS).intent;
        // Location is made available before the return from settings is delivered.
        locationAllowed();
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestApp.idle(0);
        where(lm, 40.6, 22.9, true);
        assertEquals("106 105", shown(near));
    }

    /** One of the two lists of the player's More tab, opened from the player's tab strip. */
    Fragment more(int id) {
        Fragment player = top();
        // The tab strip is used only after the player has finished loading.
        assertTrue(TestApp.idleUntil(() -> player.getView().findViewById(R.id.player_progress).getVisibility() == View.GONE));
        ((ViewGroup) player.getView().findViewById(R.id.player_tab)).getChildAt(1).performClick();
        TestApp.idle(0);
        // The More fragment sits in the player's child manager, and its two lists sit in the More
        // fragment's own child manager.
        Fragment more = player.getChildFragmentManager().findFragmentById(R.id.player_container);
        return more.getChildFragmentManager().findFragmentById(id);
    }

    @Test
    public void playerMoreTabRelatedStationsAndLinks() {
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, 101, 0).sendToTarget();
        Fragment related = more(R.id.more_extended_list_more_list);
        assertTrue(related instanceof MoreList);
        assertEquals("102 103 105 107", shown(related));
        Class<?>[] screens = {StationPerCityList.class, StationPerCategoryList.class, StationPerNetworkList.class};
        String[] lists = {"101 102", "101 103 105 107", "101 103 105 108"};
        String[] titles = {"Athens", "Music", "Alpha Network"};
        for (int i = 0; i < 3; i++) {
            // The More tab is reopened on each pass, because back returns to the player.
            Fragment links = more(R.id.more_extended_list_extra_item_list);
            assertTrue(links instanceof MoreExtraItemList);
            assertEquals(3, rows(links).getAdapter().getCount());
            click(rows(links), i);
            Fragment f = top();
            assertTrue(screens[i].isInstance(f));
            assertEquals(lists[i], shown(f));
            assertEquals(titles[i], ((TextView) f.getView().findViewById(R.id.custom_dual_list_actionbar_title)).getText().toString());
            back();
        }
        // The first related station of 101 must open station 102.
        opens(more(R.id.more_extended_list_more_list), 0, 102);
    }

    @Test
    public void listGridSwitchKeptAcrossScreens() {
        Fragment top20 = send(Messages.OPEN_RATING_TOP_20);
        shown(top20);
        // Grid is the starting layout.
        assertTrue(list(top20).getLayoutManager() instanceof GridLayoutManager);
        View mode = top20.getView().findViewById(R.id.custom_dual_list_actionbar_change_view);
        mode.performClick();
        // The switch is stored in Data at once, before any other screen opens.
        assertEquals(Data.DualView.List, Data.getDualViewMode());
        assertFalse(list(top20).getLayoutManager() instanceof GridLayoutManager);
        Fragment fresh = send(Messages.OPEN_NEW_RADIOS);
        shown(fresh);
        // A newly opened list screen follows the stored mode and shows its button selected.
        assertFalse(list(fresh).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(fresh.getView().findViewById(R.id.custom_dual_list_actionbar_change_view).isSelected());
        // Switching back to grid on the new screen must also change the screen behind it and
        // persist "Grid" in the "SavedData" preferences.
        fresh.getView().findViewById(R.id.custom_dual_list_actionbar_change_view).performClick();
        Fragment again = back();
        assertTrue(TestApp.idleUntil(() -> list(again).getLayoutManager() instanceof GridLayoutManager));
        assertEquals("Grid", main.getSharedPreferences("SavedData", 0).getString("SavedDualView", null));
    }
}
