/*
 * Robolectric tests for the search screen. Before each test mediaList is cleared and the main
 * screen launched; the test waits until the station index answers the query thermaikos with one
 * row, then opens search from the bottom bar. type() sets the query and runs the clock 600 ms so
 * the pending search work completes. names() joins column 1 of each result row. The tests check
 * matching without Greek accents, voice input, saving of queries, and showing, reusing and
 * clearing the history.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import gr.evtabex.android.R;
import java.util.ArrayList;
import java.util.Arrays;
import main.Data;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import support.TestApp;
import ui.player.PlayerFragment;

/** Keyword search over the station index, voice search, search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    MainScreen main;
    Fragment search;

    @Before
    public void openSearch() {
        // Clearing mediaList before launch makes the wait below depend on this launch loading the
        // index.
        Data.mediaList = null;
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(TestApp.idleUntil(() -> {
            // Each poll makes a new cursor and closes it after counting.
            android.database.Cursor c = Data.mediaList.getStations("thermaikos");
            boolean all = c.getCount() == 1;
            c.close();
            return all;
        }));
        main.findViewById(R.id.bottom_search).performClick();
        TestApp.idle(0);
        search = TestApp.top(main);
    }

    View view(int id) {
        return search.getView().findViewById(id);
    }

    ListView results() {
        return (ListView) view(R.id.search_items);
    }

    void type(String text, boolean submit) {
        ((SearchView) view(R.id.search_view)).setQuery(text, submit);
        TestApp.idle(600);
    }

    String names() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < results().getAdapter().getCount(); i++)
            b.append(i > 0 ? ", " : "").append(((android.database.Cursor) results().getAdapter().getItem(i)).getString(1));
        return b.toString();
    }

    @Test
    public void keywordFoldsGreekAccentsAndResultOpensPlayerAndIsSaved() {
        assertEquals(View.GONE, view(R.id.search_history_container).getVisibility());
        // An unaccented Greek query must still match two stations.
        type("αθηνα", false);
        assertEquals("Alpha Pop 98.1, Attica News 99.5", names());
        // Opening result 1 opens the player for station 102 and saves the query to history.
        shadowOf(results()).performItemClick(1);
        assertEquals("Attica News 99.5", ((android.database.Cursor) results().getAdapter().getItem(1)).getString(1));
        TestApp.idle(0);
        Fragment player = TestApp.top(main);
        assertTrue(player instanceof PlayerFragment);
        assertEquals(102, player.getArguments().getInt("stationID"));
        assertEquals(Arrays.asList("αθηνα"), Data.getSavedSearchHistory());
    }

    @Test
    public void typingSoonAfterClearingKeepsHistoryHidden() {
        type("σερρες", false);
        ((SearchView) view(R.id.search_view)).setQuery("", false);
        type("ροκ", false);
        assertEquals(View.GONE, view(R.id.search_history_container).getVisibility());
    }

    @Test
    public void voiceResultFillsAndSubmitsQuery() {
        view(R.id.search_voice_type_btn).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("ροκ")));
        // The recognizer result is delivered through the request the fragment started, so it
        // reaches the fragment's result handling.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        TestApp.idle(600);
        // The first recognized phrase fills the query and is submitted, which also saves it to
        // history.
        assertEquals("ροκ", ((SearchView) view(R.id.search_view)).getQuery().toString());
        assertEquals("Piraeus Rock 100.3, Salonica Rock 101.7", names());
        assertEquals(Arrays.asList("ροκ"), Data.getSavedSearchHistory());
    }

    @Test
    public void historyShowsReusesAndClearsAndEmptyQueryShowsNothing() {
        // With submit true the query is saved, so reopening search shows one history entry.
        type("σερρες", true);
        main.findViewById(R.id.bottom_home).performClick();
        main.findViewById(R.id.bottom_search).performClick();
        TestApp.idle(0);
        search = TestApp.top(main);
        assertEquals(View.VISIBLE, view(R.id.search_history_container).getVisibility());
        ListView history = (ListView) view(R.id.search_history_items);
        assertEquals(1, history.getAdapter().getCount());
        // Tapping a history entry runs that query again.
        shadowOf(history).performItemClick(0);
        TestApp.idle(600);
        assertEquals("Serres FM 89.9, Thermaikos Radio 93.0", names());
        type("", false);
        // An empty query shows no results, with the empty view and the history both visible.
        assertEquals(0, results().getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.search_items_empty).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.search_history_container).getVisibility());
        // Closing the history panel hides it and deletes the saved searches.
        view(R.id.search_history_close).performClick();
        assertEquals(View.GONE, view(R.id.search_history_container).getVisibility());
        assertTrue(Data.getSavedSearchHistory().isEmpty());
    }
}
