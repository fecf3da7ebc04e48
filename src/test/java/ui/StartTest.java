/*
 * Drives a full start of the app under Robolectric and checks that Home's three RecyclerView rows
 * show the categories, top-20 stations and new stations listed in stubs/directory.json. The test
 * first launches MainScreen and checks the rows. It then stops StationServer, clears
 * Data.mediaList and builds LoadingScreen by hand, following the activity it starts into a new
 * MainScreen whose rows are checked the same way. checkRows reads the JSON file itself, turns
 * station ids into names with stationNames, and gathers the text of every TextView under each row
 * with the recursive texts helper.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gr.evtabex.android.R;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import main.Data;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.StationServer;
import support.TestApp;

/** The start from ui.LoadingScreen to ui.MainScreen, Home's rows filled from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after every test, so a test that stops StationServer does not leave it down for the
     * tests that follow in this JVM.
     */
    @After
    public void restartServer() {
        StationServer.start();
    }

    @Test
    public void startsToHomeWithRowsFromServer_andSecondStartFromJsonCache() throws Exception {
        // Data.mediaList is static, so it is cleared before each start to keep a value from an
        // earlier test out of this one.
        Data.mediaList = null;
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(TestApp.top(main) instanceof Home);
        checkRows(main);

        // A second start with the server gone: the loader and Home are answered from Core.cachedData.
        StationServer.stop();
        Data.mediaList = null;
        // LoadingScreen is built directly so that the activity it starts next can be caught.
        // idleUntil runs the looper until getNextStartedActivity returns an intent. The intent is
        // kept in a one-element array because a lambda cannot assign a local variable.
        LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(TestApp.idleUntil(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null));
        // MainScreen is built from the caught intent, so it receives whatever extras the loader
        // passed to it.
        main = Robolectric.buildActivity(MainScreen.class, next[0]).setup().get();
        assertTrue(TestApp.top(main) instanceof Home);
        checkRows(main);
    }

    /** Each Home row holds, in order, the names the stand-in's data gives it. */
    static void checkRows(MainScreen main) throws Exception {
        JsonObject d;
        // The expected values come from the same JSON file, read relative to the test's working
        // directory, so the test follows any edit to that file.
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/directory.json"), StandardCharsets.UTF_8)) {
            d = new JsonParser().parse(r).getAsJsonObject();
        }
        List<String> categories = new ArrayList<>();
        for (JsonElement c : d.getAsJsonArray("categories")) categories.add(c.getAsJsonObject().get("name").getAsString());
        // rows and expected are matched by index: categories first, then the names for the top20
        // ids, then the names for the new ids.
        int[] rows = {R.id.home_categories, R.id.home_top_20_recycler_view, R.id.home_new_radios_recycler_view};
        List<List<String>> expected = new ArrayList<>();
        expected.add(categories);
        expected.add(stationNames(d, "top20"));
        expected.add(stationNames(d, "new"));
        // The rows fill asynchronously, so the looper runs until every row has at least one child
        // view. If a row is still empty when idleUntil gives up, the test fails with this message.
        assertTrue("Home's rows stayed empty", TestApp.idleUntil(() -> {
            for (int row : rows) if (((RecyclerView) main.findViewById(row)).getChildCount() == 0) return false;
            return true;
        }));
        for (int i = 0; i < rows.length; i++) {
            RecyclerView row = main.findViewById(rows[i]);
            assertEquals(View.VISIBLE, row.getVisibility());
            // The adapter count must equal the full expected list, while only the children that
            // are currently laid out are compared by text.
            assertEquals(expected.get(i).size(), row.getAdapter().getItemCount());
            List<String> shown = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) texts(row.getChildAt(c), shown);
            // Only the visible children are read, so they must show a prefix of the list. For
            // example, with 20 expected names and 6 collected texts, the first 6 names must match
            // in order. This holds only while each item view carries a single TextView.
            assertEquals(expected.get(i).subList(0, shown.size()), shown);
        }
    }

    /**
     * Follows the order of the ids in the key's array, not the order of the stations array. For
     * each id it scans every station and adds the name of each match. An id with no station adds
     * nothing, and two stations sharing an id add both names.
     */
    private static List<String> stationNames(JsonObject d, String key) {
        List<String> names = new ArrayList<>();
        for (JsonElement id : d.getAsJsonArray(key))
            for (JsonElement s : d.getAsJsonArray("stations"))
                if (s.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) names.add(s.getAsJsonObject().get("name").getAsString());
        return names;
    }

    /**
     * Walks the views depth-first in child order, so texts come out in layout order. Views that
     * are neither a TextView nor a ViewGroup are skipped. Subclasses of TextView, such as Button,
     * are collected too.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
