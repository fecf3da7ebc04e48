/*
 * Checks resources by reading the res folder from disk and reading ids from R by reflection. The
 * first test collects every attribute declared in attrs.xml except customTypeface and expects 20
 * of them. For each Data.Theme it then builds a LoadingScreen, checks that the theme resolves each
 * attribute, and inflates every layout file. The second test checks that the report leaf string
 * names map to ids that ReportErrorManager treats as leaves. It also checks that all 26 error
 * strings hold consecutive ids in alphabetical order, each with a non-empty text.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import gr.evtabex.android.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import main.Data;
import main.ReportErrorManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout of src/main/res inflates in both app themes; the hard-coded report-list ids name their leaf strings. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesInBothThemes() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // directory; the sort gives a stable order, since list() promises none.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        // Captures the name of each attribute declared with a format in attrs.xml.
        Matcher m = Pattern.compile("<attr name=\"(\\w+)\" format").matcher(
                new String(Files.readAllBytes(Paths.get("src/main/res/values/attrs.xml")), StandardCharsets.UTF_8));
        List<String> themeAttrs = new ArrayList<>();
        while (m.find()) if (!m.group(1).equals("customTypeface")) themeAttrs.add(m.group(1));
        assertEquals(20, themeAttrs.size());
        for (Data.Theme theme : Data.Theme.values()) {
            // The app's own switch: EvtabexActivity.onCreate sets Data.getThemeStyle().
            Data.setTheme(theme);
            // A new activity is built for each theme, so onCreate applies the theme just set.
            LoadingScreen activity = Robolectric.buildActivity(LoadingScreen.class).create().get();
            assertEquals(theme == Data.Theme.Black ? R.style.Theme_Black : R.style.Theme_White, Data.getThemeStyle());
            for (String attr : themeAttrs) {
                TypedValue value = new TypedValue();
                assertTrue(theme + " does not set attr " + attr,
                        activity.getTheme().resolveAttribute(R.attr.class.getField(attr).getInt(null), value, true));
            }
            for (String file : files) {
                String name = file.replace(".xml", "");
                int id = R.layout.class.getField(name).getInt(null);
                try {
                    // A merge root can only be inflated into a parent with attachToRoot true;
                    // other layouts get a FrameLayout parent for their layout params but stay
                    // unattached.
                    boolean merge = new String(Files.readAllBytes(Paths.get("src/main/res/layout", file)), StandardCharsets.UTF_8).contains("<merge");
                    View view = merge
                            ? activity.getLayoutInflater().inflate(id, new RelativeLayout(activity), true)
                            : activity.getLayoutInflater().inflate(id, new FrameLayout(activity), false);
                    assertNotNull(view);
                } catch (RuntimeException e) {
                    // The error names the layout and theme, which the bare exception would not.
                    throw new AssertionError("layout " + name + " does not inflate in " + theme, e);
                }
            }
        }
    }

    @Test
    public void reportListLeafIdsNameTheirLeafStrings() throws Exception {
        // The ids the first build gave the leaves, which the code now names through R.
        String[] leaves = {"error_111", "error_112", "error_113", "error_121", "error_122", "error_123", "error_131", "error_132",
                "error_133", "error_211", "error_212", "error_213", "error_311", "error_312", "error_313", "error_321", "error_322", "error_331"};
        Resources res = Robolectric.buildActivity(LoadingScreen.class).create().get().getResources();
        for (String leaf : leaves) {
            int id = R.string.class.getField(leaf).getInt(null);
            // The entry name must come back as the same name, so the field and the resource agree.
            assertEquals(leaf, res.getResourceEntryName(id));
            assertTrue(ReportErrorManager.isLeaf(id));
        }
        // ReportErrorList's "call the station" branch is error_321, id 2131689597 in the first build.
        assertEquals("error_321", res.getResourceEntryName(2131689597));
        // Tree nodes are not leaves, and the 26 error_* strings sit at 0x7f0f0066.. in alphabetical order.
        String[] all = {"error_1", "error_11", "error_111", "error_112", "error_113", "error_12", "error_121", "error_122", "error_123",
                "error_13", "error_131", "error_132", "error_133", "error_2", "error_211", "error_212", "error_213", "error_3", "error_31",
                "error_311", "error_312", "error_313", "error_32", "error_321", "error_322", "error_331"};
        for (int i = 0; i < all.length; i++) {
            assertEquals(all[i], 0x7f0f0066 + i, R.string.class.getField(all[i]).getInt(null));
            // Leaf status must match membership in leaves: every leaf is one, and every tree node
            // is not.
            assertEquals(all[i], Arrays.asList(leaves).contains(all[i]), ReportErrorManager.isLeaf(0x7f0f0066 + i));
            // getString must return non-empty text for each of the 26 ids.
            assertTrue(!res.getString(0x7f0f0066 + i).isEmpty());
        }
    }
}
