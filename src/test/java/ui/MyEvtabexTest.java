/*
 * Robolectric tests for favourites, the listening history and custom streams. start() launches a
 * fresh main screen with auto start off and no playing station. Helpers open the player for a
 * station id, open My Evtabex on a tab, and wait until its list has settled at an expected row
 * count. Rows are touched with real down and up events, so taps and long presses go through the
 * list's own gesture handling. Each test checks both what the views show and what the Data stores
 * hold.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import gr.evtabex.android.R;
import main.Core;
import main.Data;
import main.Messages;
import support.TestApp;
import ui.player.PlayerFragment;

/** Favourites, history and custom streams. */
@RunWith(RobolectricTestRunner.class)
public class MyEvtabexTest {
    MainScreen main;

    @Before
    public void start() {
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        Data.setAutoStartPlayer(false);
        Core.setPlayingStation(null);
    }

    /**
     * Posts OPEN_PLAYER with the station id as arg1 and waits until a PlayerFragment on top shows
     * its favourite button; the one-slot array carries the view out of the lambda.
     */
    View player(int id) {
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, id, 0).sendToTarget();
        TestApp.idle(0);
        View[] v = new View[1];
        assertTrue(TestApp.idleUntil(() -> TestApp.top(main) instanceof PlayerFragment
                && (v[0] = TestApp.top(main).getView().findViewById(R.id.play_now_favorite)) != null));
        return v[0];
    }

    /** Opens My Evtabex on the given tab and returns its list once it shows n rows. */
    RecyclerView tab(int msg, int tab, int n) {
        MainScreen.handler.sendEmptyMessage(msg);
        TestApp.idle(0);
        // A negative tab skips the click and keeps whichever tab opens by default.
        if (tab >= 0) ((ViewGroup) main.findViewById(R.id.my_evtabex_tab)).getChildAt(tab).performClick();
        TestApp.idle(0);
        return rows(n);
    }

    /**
     * Waits until both the adapter count and the number of laid-out children equal n, so names()
     * reads every row; with n of 0 it waits for an empty list.
     */
    RecyclerView rows(int n) {
        RecyclerView[] rv = new RecyclerView[1];
        assertTrue(TestApp.idleUntil(() -> {
            Fragment f = TestApp.top(main).getChildFragmentManager().findFragmentById(R.id.my_evtabex_container);
            rv[0] = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.itemContainer);
            return rv[0] != null && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() == n && rv[0].getChildCount() == n;
        }));
        return rv[0];
    }

    /**
     * One entry per child row, holding null for a row with no TextView.
     */
    static List<String> names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i)));
        return names;
    }

    /**
     * Depth-first search that returns the first TextView's text found, or null when the subtree
     * has none.
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        return null;
    }

    /** Touches a row of a RecyclerView for ms: a tap, or a long press when ms is long. */
    static void press(RecyclerView rv, int row, long ms) {
        View c = rv.getChildAt(row);
        // Touches the centre of the row, so the point falls inside it whatever its size.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        TestApp.idle(ms);
        // The up event keeps the down time t, so both events form one gesture of length ms; 50 ms
        // acts as a tap and 1500 ms as a long press.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestApp.idle(0);
    }

    @Test
    public void heartAddsAndRemovesFavourite() {
        // Station 103 starts out as not a favourite, so the heart is unselected.
        View heart = player(103);
        assertFalse(heart.isSelected());
        heart.performClick();
        assertTrue(heart.isSelected());
        assertEquals(main.getString(R.string.added_in_favorites), ShadowToast.getTextOfLatestToast());
        // The stored favourite carries the station's extra line, not only its id.
        assertEquals("Piraeus, Greece", Data.favorites.getFavorites().get(0).getExtraLine());
        heart.performClick();
        assertFalse(heart.isSelected());
        assertTrue(Data.favorites.getFavorites().isEmpty());
    }

    @Test
    public void favouritesListInOrderTapOpensOnceLongPressRemoves() {
        player(105).performClick();
        player(102).performClick();
        RecyclerView rv = tab(Messages.OPEN_MY_EVTABEX, -1, 2);
        // Station 105 was added first and is listed first, so the list keeps the order of adding.
        assertEquals(Arrays.asList("Salonica Rock 101.7", "Attica News 99.5"), names(rv));
        // The back stack depth is recorded so the tap can be shown to push exactly one entry.
        int depth = main.getSupportFragmentManager().getBackStackEntryCount();
        press(rv, 0, 50);
        assertTrue(TestApp.idleUntil(() -> TestApp.top(main) instanceof PlayerFragment));
        // An extra second of idling lets any second player opening show up before the depth is
        // counted.
        TestApp.idle(1000);
        assertEquals(depth + 1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        rv = rows(2);
        // A long press on the first row removes that favourite, both from the list and from
        // Data.favorites.
        press(rv, 0, 1500);
        assertEquals(Arrays.asList("Attica News 99.5"), names(rows(1)));
        assertEquals(1, Data.favorites.getFavorites().size());
    }

    @Test
    public void openingRecordsHistoryShownAndClearedAfterConfirm() {
        // Opens 101, 103 and 101 again; history then holds two stations, most recent first, with
        // the repeat merged into one entry.
        player(101);
        player(103);
        player(101);
        MainScreen.handler.sendEmptyMessage(Messages.OPEN_HOME);
        TestApp.idle(0);
        RecyclerView home = main.findViewById(R.id.home_recently_listen_recycler_view);
        assertTrue(TestApp.idleUntil(() -> home.getChildCount() == 2));
        assertEquals(Arrays.asList("Alpha Pop 98.1", "Piraeus Rock 100.3"), names(home));
        main.findViewById(R.id.home_recently_listen).performClick();
        assertEquals(Arrays.asList("Alpha Pop 98.1", "Piraeus Rock 100.3"), names(rows(2)));
        View clear = main.findViewById(R.id.my_evtabex_actionbar_clear_history);
        clear.performClick();
        // The negative button cancels, so history keeps both entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, Data.getHistory().length);
        clear.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the list must reach zero rows before Data is checked.
        rows(0);
        assertEquals(0, Data.getHistory().length);
    }

    /**
     * Returns the last DialogFragment among the top fragment's children, or null when none is
     * open.
     */
    DialogFragment streamDialog() {
        TestApp.idle(0);
        return (DialogFragment) TestApp.top(main).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).reduce((a, b) -> b).orElse(null);
    }

    /**
     * Types name and url, clicks the given button, and checks the toast only when toast is not
     * null.
     */
    void fill(DialogFragment d, String name, String url, int button, Integer toast) {
        View v = d.getView();
        ((EditText) v.findViewById(R.id.custom_stream_name_edittext)).setText(name);
        ((EditText) v.findViewById(R.id.custom_stream_url_edittext)).setText(url);
        v.findViewById(button).performClick();
        TestApp.idle(0);
        if (toast != null) assertEquals(main.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customStreamAddEditDelete() {
        tab(Messages.OPEN_MY_EVTABEX, 1, 0);
        main.findViewById(R.id.my_evtabex_actionbar_add).performClick();
        DialogFragment d = streamDialog();
        // A new stream dialog hides its delete button.
        assertEquals(View.GONE, d.getView().findViewById(R.id.custom_stream_delete).getVisibility());
        // A blank name, an empty url and an ftp url are each rejected with their own toast, and
        // the dialog stays for the next try.
        fill(d, " ", "http://x", R.id.custom_stream_add_update, R.string.custom_stream_validate_name);
        fill(d, "Mine", "", R.id.custom_stream_add_update, R.string.custom_stream_validate_stream);
        fill(d, "Mine", "ftp://x", R.id.custom_stream_add_update, R.string.custom_stream_not_supported_url);
        fill(d, "Mine", "http://stream.stations.example/101/128", R.id.custom_stream_add_update, null);
        assertEquals(Arrays.asList("Mine"), names(rows(1)));
        // A long press on a custom stream reopens the dialog filled with that stream's values.
        press(rows(1), 0, 1500);
        d = streamDialog();
        assertEquals("Mine", ((EditText) d.getView().findViewById(R.id.custom_stream_name_edittext)).getText().toString());
        fill(d, "Yours", "mms://stream.stations.example/101/64", R.id.custom_stream_add_update, null);
        assertEquals(Arrays.asList("Yours"), names(rows(1)));
        // Editing to an mms url leaves the stored stream with type 2.
        assertEquals(2, Data.customStreams.getCustomStreamList().get(0).type);
        press(rows(1), 0, 1500);
        streamDialog().getView().findViewById(R.id.custom_stream_delete).performClick();
        rows(0);
        assertTrue(Data.customStreams.getCustomStreamList().isEmpty());
    }

    @Test
    public void tapOnCustomStreamPlaysIt() {
        Data.setAutoStartPlayer(true);
        // The stream is stored directly in Data before the tab opens, so the list shows it as its
        // single row.
        Data.customStreams.addStation(new data.CustomStreamDTO("Mine", "http://stream.stations.example/107/128", 3));
        press(tab(Messages.OPEN_MY_EVTABEX, 1, 1), 0, 50);
        Intent[] started = new Intent[1];
        // The started service's data uri must be the stream url, which shows the tap starts
        // playback of that stream.
        assertTrue(TestApp.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && "http://stream.stations.example/107/128".equals(String.valueOf(started[0].getData()))));
        assertTrue(TestApp.idleUntil(() -> TestApp.top(main) instanceof PlayerFragment
                && "Mine".equals(((TextView) main.findViewById(R.id.player_actionbar_title)).getText().toString())));
        // The second player line must not show the text null, which a custom stream with no
        // station data could otherwise produce.
        assertFalse(((TextView) main.findViewById(R.id.play_now_text_line02)).getText().toString().contains("null"));
    }
}
