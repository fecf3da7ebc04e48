/*
 * Robolectric tests of the station player: PlayerFragment with its PlayNow child, the mini
 * PlayerView in MainScreen, and PlayerService. A test opens a station by sending OPEN_PLAYER with
 * the station id to MainScreen.handler, then waits through until for the player fragment and its
 * PlayNow view. until calls TestApp.serve on every poll, and the tests take a null result from
 * serve as playback having stopped. Stations 103, 104 and 108 cover a station without a call
 * entry, one without about and schedule pages, and one offering two bitrates. tearDown ends the
 * service after each test.
 */
package ui.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import gr.evtabex.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import main.Core;
import main.Data;
import main.Messages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import player.PlayerService;
import support.TestApp;
import ui.MainScreen;
import ui.dialog.ChangeStreamDialog;
import ui.dialog.WebDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    /**
     * Reassigned whenever a test builds a new MainScreen, so player() and the menu lookups follow
     * the latest screen.
     */
    private MainScreen ms;

    /**
     * Wraps TestApp.idleUntil so that every poll also calls TestApp.serve before testing the
     * condition. The stream-dependent waits below rely on this.
     */
    private static boolean until(BooleanSupplier done) {
        return TestApp.idleUntil(() -> {
            TestApp.serve();
            return done.getAsBoolean();
        });
    }

    /**
     * The autoplay setting is written after launch but before any station is opened, so it governs
     * the first open.
     */
    private void launch(boolean autoPlay) {
        ms = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        Data.setAutoStartPlayer(autoPlay);
    }

    /**
     * Returns null unless the top fragment is a PlayerFragment, which lets polls call it before
     * the player has arrived.
     */
    private PlayerFragment player() {
        Fragment f = TestApp.top(ms);
        return f instanceof PlayerFragment ? (PlayerFragment) f : null;
    }

    /**
     * The wait ends only when the player on top was opened for this station and its PlayNow child
     * in player_container has a view. Checking the id stops a second open from matching the
     * previous station's player. The one-element array carries the PlayNow out of the lambda.
     */
    private PlayNow open(int station) {
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, station, 0).sendToTarget();
        PlayNow[] pn = new PlayNow[1];
        assertTrue(until(() -> player() != null && player().getArguments().getInt("stationID") == station
                && (pn[0] = (PlayNow) player().getChildFragmentManager().findFragmentById(R.id.player_container)) != null
                && pn[0].getView() != null));
        return pn[0];
    }

    /** Opens the player menu and picks the item; false when the menu does not show it. */
    private boolean menu(PlayNow pn, int item) {
        // The menu is a popup whose list holds MenuItems. The item is looked up by id, so an item
        // the menu hides is reported as missing rather than clicking the wrong row.
        pn.menuBtn.performClick();
        TestApp.idle(0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = TestApp.find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, i);
                TestApp.idle(0);
                return true;
            }
        // When the item is missing, the popup is dismissed so that it does not stay open over the
        // player.
        popup.dismiss();
        return false;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @After
    public void tearDown() {
        TestApp.endService();
    }

    @Test
    public void opensStationPlayer() {
        launch(false);
        PlayNow pn = open(101);
        assertEquals("Alpha Pop 98.1", text(ms.findViewById(R.id.player_actionbar_title)));
        assertEquals("Pop hits from Athens", text(pn.textLine01));
        assertEquals("Athens, Greece", text(pn.textLine02));
        // Logos load asynchronously. Both the PlayNow logo and the player's blurred copy must
        // become bitmaps.
        assertTrue(until(() -> pn.logo.getDrawable() instanceof BitmapDrawable && player().blurLogo.getDrawable() instanceof BitmapDrawable));
        // Just opening a station, even without playing it, makes it the last played station and
        // the first entry in the history.
        assertEquals(101, Data.getLastPlayedStation().id);
        assertEquals(101, Data.getHistory()[0].id);
        assertEquals(View.GONE, ms.findViewById(R.id.main_player_view).getVisibility());
    }

    @Test
    public void autoPlayOffWaitsForPlayThenStops() {
        launch(false);
        PlayNow pn = open(101);
        // With autoplay off, a full second passes without a stream: serve returns null and the
        // play button is not selected.
        TestApp.idle(1000);
        assertNull(TestApp.serve());
        assertFalse(pn.playStopBtn.isSelected());
        pn.playStopBtn.performClick();
        // After a tap, state 20 and a playing time in mm:ss form show that playback is running. A
        // second tap stops it, and the state returns to 0.
        assertTrue(until(() -> PlayerService.getState() == 20 && text(pn.playingTime).matches("\\d\\d:\\d\\d")));
        assertTrue(pn.playStopBtn.isSelected());
        pn.playStopBtn.performClick();
        assertTrue(until(() -> TestApp.serve() == null));
        assertEquals(0, PlayerService.getState());
        assertFalse(pn.playStopBtn.isSelected());
    }

    @Test
    public void miniPlayerShowsWhilePlayingAndOpensStation() {
        launch(true);
        open(101);
        assertTrue(until(() -> PlayerService.getState() == 20));
        View mini = ms.findViewById(R.id.main_player_view);
        // The mini player is hidden while the full player shows. After back leaves the player, it
        // appears with the station's name.
        assertEquals(View.GONE, mini.getVisibility());
        ms.onBackPressed();
        TestApp.idle(0);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Alpha Pop 98.1", text(mini.findViewById(R.id.player_playNow)));
        mini.performClick();
        // Tapping the mini player reopens the full player and hides the mini player again.
        assertTrue(until(() -> player() != null && mini.getVisibility() == View.GONE));
        ms.onBackPressed();
        TestApp.idle(0);
        ImageView button = mini.findViewById(R.id.player_play_stop);
        button.performClick();
        assertTrue(until(() -> TestApp.serve() == null));
        // The mini player's button switches its drawable between play and stop, and a second tap
        // after a pause restarts playback.
        assertEquals(R.drawable.player_view_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        TestApp.idle(500);
        button.performClick();
        assertTrue(until(() -> PlayerService.getState() == 20));
        assertEquals(R.drawable.player_view_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void miniPlayerIgnoresTapWhileAutoPlayBuffers() {
        launch(true);
        open(101);
        assertTrue(until(() -> PlayerService.getState() == 20));
        MainScreen.handler.sendEmptyMessage(Messages.PLAYER_STOP);
        assertTrue(until(() -> TestApp.serve() == null));
        PlayerView mini = ms.findViewById(R.id.main_player_view);
        // After the stop, startPlaying is called on the mini view for the playing station, and its
        // button is tapped at once. Across the whole test, exactly one start intent must have been
        // sent to the service.
        mini.startPlaying(Core.getPlayingStation());
        mini.findViewById(R.id.player_play_stop).performClick();
        TestApp.idle(0);
        int starts = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if ("music.action.start".equals(i.getAction())) starts++;
        assertEquals(1, starts);
    }

    @Test
    public void whatsOnShowsAndFillsPlaylist() {
        launch(true);
        // Station -1 with an empty title clears the now-playing text, so the first wait needs a
        // title that comes from this station.
        Data.setPlayNow(-1, "");
        PlayNow pn = open(101);
        assertTrue(until(() -> !Data.getPlayNow().isEmpty() && text(pn.whatsOnTV).equals(Data.getPlayNow())));
        String first = Data.getPlayNow();
        // Thirty seconds of looper time let the title refresh. The playlist must then hold more
        // than one title, keep the first title at index 0, and match the playlist dialog's rows in
        // order.
        TestApp.idle(30000);
        assertTrue(until(() -> Data.getPlaylist().size() > 1 && text(pn.whatsOnTV).equals(Data.getPlayNow())));
        assertEquals(first, Data.getPlaylist().get(0));
        assertTrue(menu(pn, R.id.menu_playlist));
        ListView list = TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i));
        assertEquals(Data.getPlaylist(), shown);
    }

    @Test
    public void playlistKeepsLastTenTitlesOfOneStation() {
        Data.setPlayNow(1, "a");
        // A title that differs only in case is not added again: "A" after "a" leaves a single
        // entry.
        Data.setPlayNow(1, "A");
        assertEquals(Arrays.asList("a"), Data.getPlaylist());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Data.setPlayNow(1, "t" + i);
            titles.add("t" + i);
        }
        // After twelve titles, only the last ten remain, t2 to t11. A title for a different
        // station then starts a new list that holds only that title.
        assertEquals(titles.subList(2, 12), Data.getPlaylist());
        Data.setPlayNow(2, "t11");
        assertEquals(Arrays.asList("t11"), Data.getPlaylist());
    }

    @Test
    public void aboutAndScheduleOpenWebPages() {
        launch(false);
        PlayNow pn = open(101);
        assertTrue(menu(pn, R.id.menu_about));
        // The web dialog is found in the player's child fragment manager under its class name as
        // the tag. About and schedule load station 101's profile and schedule pages.
        DialogFragment d = (DialogFragment) player().getChildFragmentManager().findFragmentByTag(WebDialog.class.getName());
        assertEquals("About", text(d.getView().findViewById(R.id.web_dialog_title)));
        WebView web = d.getView().findViewById(R.id.web_dialog_webview);
        assertEquals("http://stations.example/pages/profile/101.html", shadowOf(web).getLastLoadedUrl());
        d.getView().findViewById(R.id.web_dialog_close).performClick();
        TestApp.idle(0);
        assertTrue(menu(pn, R.id.menu_schedule));
        d = (DialogFragment) player().getChildFragmentManager().findFragmentByTag(WebDialog.class.getName());
        web = d.getView().findViewById(R.id.web_dialog_webview);
        assertEquals("http://stations.example/pages/schedule/101.html", shadowOf(web).getLastLoadedUrl());
        pn = open(104);
        // Station 104 offers neither entry, so menu returns false for both.
        assertFalse(menu(pn, R.id.menu_about));
        assertFalse(menu(pn, R.id.menu_schedule));
    }

    @Test
    public void changeStreamPlaysPickedBitrate() {
        launch(true);
        open(108);
        // Station 108 plays with autoplay and is waited to state 10 before the stream dialog
        // opens. The dialog lists 128 kbps first and 64 kbps second.
        assertTrue(until(() -> PlayerService.getState() == 10));
        PlayerFragment.handler.sendEmptyMessage(Messages.MENU_CHANGE_STREAM);
        TestApp.idle(0);
        DialogFragment d = (DialogFragment) ms.getSupportFragmentManager().findFragmentByTag(ChangeStreamDialog.class.getName());
        ListView list = d.getView().findViewById(R.id.change_stream_list);
        assertEquals("128 kbps", text(list.getAdapter().getView(0, null, list)));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("64 kbps", text(row));
        list.performItemClick(row, 1, 1);
        // Picking the second row reaches state 20 and closes the dialog. After 20 s of looper
        // time, the stream is still being served at state 20.
        assertTrue(until(() -> PlayerService.getState() == 20));
        assertNull(ms.getSupportFragmentManager().findFragmentByTag(ChangeStreamDialog.class.getName()));
        TestApp.idle(20000);
        assertNotNull(TestApp.serve());
        assertEquals(20, PlayerService.getState());
    }

    @Test
    public void callsStationOrSaysNotSupported() {
        launch(false);
        PlayNow pn = open(101);
        // Station 101 has a phone number, which is dialled with ACTION_DIAL. Station 103 hides the
        // call item, and a MENU_CALL sent anyway shows the not-supported toast.
        assertTrue(menu(pn, R.id.menu_call));
        Intent dial = shadowOf(ms).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+30 210 123 4501", dial.getData().toString());
        pn = open(103);
        assertFalse(menu(pn, R.id.menu_call));
        PlayerFragment.handler.sendEmptyMessage(Messages.MENU_CALL);
        TestApp.idle(0);
        assertEquals(ms.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesStationLink() {
        launch(false);
        open(101);
        // Share wraps an ACTION_SEND plain-text intent in a chooser. The text is the station name,
        // a newline, and a link ending in the suffix for id 101.
        ms.findViewById(R.id.player_actionbar_share).performClick();
        Intent chooser = shadowOf(ms).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("Alpha Pop 98.1\nhttp://stations.example/\\S+-i101"));
    }

    @Test
    public void castOpensDisplaySettingsOrSaysNotSupported() {
        launch(false);
        open(101);
        ms.findViewById(R.id.player_actionbar_cast).performClick();
        assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", shadowOf(ms).getNextStartedActivity().getAction());
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves. The
        // second tap therefore finds no display-settings screen and shows the toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ms.findViewById(R.id.player_actionbar_cast).performClick();
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumesLastStationOnOpen() {
        launch(true);
        open(101);
        assertTrue(until(() -> PlayerService.getState() == 20));
        // With the last-station option on, the player stopped and a new MainScreen built, playback
        // resumes on station 101 and the mini player shows.
        Data.setAutoStartLastStation(true);
        MainScreen.handler.sendEmptyMessage(Messages.PLAYER_STOP);
        assertTrue(until(() -> TestApp.serve() == null));
        ms = Robolectric.buildActivity(MainScreen.class).setup().get();
        assertTrue(until(() -> PlayerService.getState() == 20));
        assertEquals(101, Core.getPlayingStation().id);
        assertEquals(View.VISIBLE, ms.findViewById(R.id.main_player_view).getVisibility());
    }

    @Test
    public void stopsInBackgroundWhenSet() {
        launch(true);
        // The ActivityController is kept so the test can pause and stop the screen. With
        // pause-on-background set, that must end the stream.
        ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class).setup();
        ms = c.get();
        Data.setPauseOnBG(true);
        open(101);
        assertTrue(until(() -> PlayerService.getState() == 20));
        c.pause().stop();
        assertTrue(until(() -> TestApp.serve() == null));
    }
}
