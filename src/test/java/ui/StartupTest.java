/*
 * Robolectric tests of MainScreen's start-up behaviour: the station search index loaded into
 * Data.mediaList, deep-link intents opening PlayerFragment over Home, the personalization consent
 * dialog, the no-network and mobile-only paths, and the bottom menu with back navigation. Each
 * test launches MainScreen through TestApp.launch and then drives it with clicks,
 * MainScreen.handler messages and TestApp.idle, checking which fragment TestApp.top reports. reset
 * clears the static Data fields these tests read, so values left by an earlier test do not carry
 * over.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import gr.evtabex.android.R;
import main.Data;
import main.Messages;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import support.TestApp;
import ui.common.StationsScreenList;
import ui.common.Top20List;
import ui.player.PlayerFragment;

/** Start-up and search-index load, deep link, consent, connectivity, bottom menu and back. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void reset() {
        Data.mediaList = null;
        // The deep-link test expects EXTRA_STATION_ID to be -1 again once the linked station has
        // opened, so every test starts from that value.
        Data.EXTRA_STATION_ID = -1;
    }

    @Test
    public void startLoadsSearchIndex() {
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(TestApp.top(main) instanceof Home);
        // The index loads in the background, so the looper runs until a search for "rock" returns
        // exactly two rows. The cursor is closed on every poll, not only the last one.
        assertTrue(TestApp.idleUntil(() -> {
            Cursor c = Data.mediaList.getStations("rock");
            boolean both = c.getCount() == 2;
            c.close();
            return both;
        }));
    }

    @Test
    public void deepLinkOpensStationAfterHomeAndBadIdOnlyHome() {
        // The first link carries a well-formed station part that must open station 101. The second
        // link breaks that part, and the app must stay on Home.
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://stations.example/alpha-pop-i101/x")));
        assertTrue(TestApp.top(main) instanceof Home);
        // Home is shown first and the player only follows later, so 600 ms of looper time passes
        // before the top fragment is checked.
        TestApp.idle(600);
        Fragment top = TestApp.top(main);
        assertTrue(top instanceof PlayerFragment);
        assertEquals(101, top.getArguments().getInt("stationID"));
        assertEquals(-1, Data.EXTRA_STATION_ID);
        main = TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://stations.example/alpha-pop-ix101")));
        TestApp.idle(600);
        assertTrue(TestApp.top(main) instanceof Home);
    }

    /**
     * Finds the consent dialog by its fragment tag "Personalization", clicks the given button, and
     * runs pending tasks so the answer is applied before the caller asserts. It throws if no such
     * dialog is showing.
     */
    static void answer(MainScreen main, int button) {
        DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Personalization");
        d.getDialog().findViewById(button).performClick();
        TestApp.idle(0);
    }

    @Test
    public void consentShownUntilAnsweredAndStored() {
        MainScreen first = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        // A second MainScreen, opened while the first screen's dialog is still unanswered, also
        // shows the dialog. Answering no there stores false, removes the dialog, and a third
        // screen no longer shows one.
        MainScreen second = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestApp.idle(0);
        answer(second, R.id.personalization_dialog_btn_no);
        assertEquals(Boolean.FALSE, Data.getPersonalizedAds());
        assertNull(second.getSupportFragmentManager().findFragmentByTag("Personalization"));
        MainScreen third = Robolectric.buildActivity(MainScreen.class).setup().get();
        TestApp.idle(0);
        assertNull(third.getSupportFragmentManager().findFragmentByTag("Personalization"));
        // The first screen's dialog stays open after the other screen's answer. Answering yes
        // there replaces the stored choice with true and writes consent status "1" to the
        // SavedData preferences.
        answer(first, R.id.personalization_dialog_btn_yes);
        assertEquals(Boolean.TRUE, Data.getPersonalizedAds());
        assertEquals("1", first.getSharedPreferences("SavedData", 0).getString("Smart_advertisingConsentStatus", null));
    }

    @Test
    public void noNetworkShowsNoticeAndMobileOnlyAsksThenLoads() {
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        // With no connection, asking for the top 20 shows the NotConnected dialog and loads
        // nothing, so Data.mediaList stays null.
        TestApp.network(false, false);
        MainScreen.handler.sendEmptyMessage(Messages.OPEN_RATING_TOP_20);
        TestApp.idle(0);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NotConnected"));
        assertNull(Data.mediaList);
        // With mobile data turned off in the settings and a mobile-only network, the same request
        // asks the user first. The positive answer turns mobile data on, and the top-20 list then
        // loads its eight items.
        Data.setMobileData(false);
        TestApp.network(false, true);
        MainScreen.handler.sendEmptyMessage(Messages.OPEN_RATING_TOP_20);
        TestApp.idle(0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertTrue(Data.getMobileData());
        // The list view is taken before the wait, so the lambda polls that same view while its
        // adapter fills.
        RecyclerView list = TestApp.top(main).getView().findViewById(R.id.itemContainer);
        assertTrue(TestApp.top(main) instanceof Top20List);
        assertTrue(TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8));
    }

    @Test
    public void bottomMenuOpensAndHighlightsTabsAndBackWalksStack() {
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        // tabs and screens are paired by index. Home comes last, so the loop ends back on Home.
        int[] tabs = {R.id.bottom_stations, R.id.bottom_search, R.id.bottom_my_evtabex, R.id.bottom_home};
        Class<?>[] screens = {StationsScreenList.class, SearchFragment.class, MyEvtabex.class, Home.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            TestApp.idle(0);
            assertTrue(screens[i].isInstance(TestApp.top(main)));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        // This extra tap on Home while Home is showing leaves exactly four back-stack entries,
        // which is the depth the back loop below walks.
        main.findViewById(R.id.bottom_home).performClick();
        TestApp.idle(0);
        assertEquals(4, main.getSupportFragmentManager().getBackStackEntryCount());
        // The loop runs from tabs.length - 2 down to 0, so each back press must land on the
        // previous tab: third, then second, then first. Each time, that tab's bottom button must
        // be selected.
        for (int i = tabs.length - 2; i >= 0; i--) {
            main.onBackPressed();
            TestApp.idle(0);
            assertTrue(screens[i].isInstance(TestApp.top(main)));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        // From the stations list, the action bar's back button goes straight to Home instead of to
        // an earlier entry, and Home's tab becomes selected.
        TestApp.top(main).getView().findViewById(R.id.custom_list_actionbar_back).performClick();
        TestApp.idle(0);
        assertTrue(TestApp.top(main) instanceof Home);
        assertTrue(main.findViewById(R.id.bottom_home).isSelected());
    }
}
