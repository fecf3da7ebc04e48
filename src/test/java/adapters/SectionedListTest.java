/*
 * Fetches the by-city data for region 10 through NetRegionByCityStations and flattens it into the
 * sequence the tab should show. For list mode and then grid mode, it opens that region, selects
 * the by-city tab, flips the view mode with the action bar button and checks each laid-out row
 * against that sequence by adapter position. Synthetic taps then check RecyclerItemClickListener:
 * a touch under no row opens nothing, while a tap on a station row opens that station's
 * PlayerFragment.
 */
package adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import data.RegionDTO;
import data.SectionDTO;
import data.StationShortDTO;

import gr.evtabex.android.R;

import java.util.ArrayList;
import java.util.List;

import main.Data;
import main.Messages;
import network.NetRegionByCityStations;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import support.TestApp;
import ui.MainScreen;
import ui.per_region.PerLocation;
import ui.per_region.PerRegionCityList;
import ui.player.PlayerFragment;

/** The per-region by-city tab shows headers and stations in order, in list and grid mode; a tap opens that station. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SectionedListTest {

    @Test
    public void byCityTab_listAndGrid_headersInOrder_tapOpensStation() {
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        Data.setAutoStartPlayer(false);
        // What the screen should show: each city's name, then its stations, as the stand-in serves them.
        List<Object> expected = new ArrayList<>();
        List<Object[]> got = new ArrayList<>();
        // The callback adds the delivered array, so idleUntil succeeds once the request has
        // answered.
        new NetRegionByCityStations((d, code) -> got.add(d), 10);
        assertTrue(TestApp.idleUntil(() -> !got.isEmpty()));
        // Each header comes just before its stations, matching the adapter's rule that header i
        // sits at firstPosition + i. With two cities of two stations each, Athens is at 0, its
        // stations at 1 and 2, Piraeus at 3 and its stations at 4 and 5.
        for (SectionDTO s : (SectionDTO[]) got.get(0)) {
            expected.add(s.sectionHeader);
            for (StationShortDTO st : s.stations) expected.add(st);
        }
        assertEquals(6, expected.size());
        assertEquals("Athens", expected.get(0));
        assertEquals("Piraeus", expected.get(3));

        for (Data.DualView mode : new Data.DualView[] {Data.DualView.List, Data.DualView.Grid}) {
            // Open the region with the other mode stored, then switch with the change-view button.
            Data.setDualViewMode(mode == Data.DualView.List ? Data.DualView.Grid : Data.DualView.List);
            RegionDTO region = new Gson().fromJson("{\"regionID\":10,\"regionName\":\"Attica\"}", RegionDTO.class);
            MainScreen.handler.obtainMessage(Messages.OPEN_PER_LOCATION, region).sendToTarget();
            TestApp.idle(100);
            PerLocation perLocation = (PerLocation) TestApp.top(main);
            // The assertion below confirms that this tab index shows PerRegionCityList.
            perLocation.onTabChange(3);
            TestApp.idle(100);
            Fragment tab = perLocation.getChildFragmentManager().findFragmentById(R.id.per_location_fragment_container);
            assertTrue(tab instanceof PerRegionCityList);
            RecyclerView list = tab.getView().findViewById(R.id.itemContainer);
            // Six items are four stations plus two headers; the tall screen qualifier lets all six
            // be laid out at once.
            assertTrue(TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6 && list.getChildCount() == 6));
            main.findViewById(R.id.per_location_actionbar_change_view).performClick();
            TestApp.idle(100);
            assertEquals(mode, Data.getDualViewMode());
            assertTrue(TestApp.idleUntil(() -> list.getChildCount() == 6));
            if (mode == Data.DualView.Grid) {
                GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
                // A header at position 0 spans all four columns, and a station at position 1 spans
                // one.
                assertEquals(4, grid.getSpanCount());
                assertEquals(4, grid.getSpanSizeLookup().getSpanSize(0));
                assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
            } else {
                // GridLayoutManager extends LinearLayoutManager, so both checks are needed to
                // prove a plain list.
                assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager) && list.getLayoutManager() instanceof LinearLayoutManager);
            }

            int lastHeader = -1;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Indexing by adapter position rather than child index keeps the check independent
                // of child order; lastHeader ends at the highest header position, 3 here.
                int position = list.getChildAdapterPosition(row);
                Object want = expected.get(position);
                TextView header = row.findViewById(R.id.section);
                if (want instanceof String) {
                    assertEquals(mode + " header at " + position, want, header.getText().toString());
                    lastHeader = Math.max(lastHeader, position);
                } else {
                    // Station rows carry no R.id.section view, so finding it would mean a header
                    // was bound to a station position.
                    assertTrue(mode + " station row at " + position, header == null);
                    TextView name = row.findViewById(mode == Data.DualView.List ? R.id.station_list_item_text : R.id.home_station_item_text);
                    assertEquals(mode + " station at " + position, ((StationShortDTO) want).name, name.getText().toString());
                    if (mode == Data.DualView.List)
                        assertEquals(((StationShortDTO) want).getExtraLine(), ((TextView) row.findViewById(R.id.station_list_item_extra)).getText().toString());
                }
            }

            // A tap below the last row opens nothing; a tap on the station just after the last
            // header opens that station's player.
            tap(list, list.getWidth() / 2f, list.getHeight() - 2);
            // Here findChildViewUnder finds no row at that point, so onInterceptTouchEvent returns
            // false and the top fragment stays PerLocation.
            assertTrue(TestApp.top(main) instanceof PerLocation);
            // With lastHeader 3, position 4 is the first station under Piraeus.
            StationShortDTO station = (StationShortDTO) expected.get(lastHeader + 1);
            View row = list.findViewHolderForAdapterPosition(lastHeader + 1).itemView;
            tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
            Fragment top = TestApp.top(main);
            assertTrue(mode + ": the player opens", top instanceof PlayerFragment);
            assertEquals(station.id, top.getArguments().getInt("stationID"));
        }
    }

    /**
     * DOWN and UP at the same point 50 ms apart finish as a single tap on the UP event, so the
     * click is reported then; the idle lets the fragment change run.
     */
    private static void tap(RecyclerView list, float x, float y) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle(400);
    }
}
