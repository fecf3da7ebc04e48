/*
 * Launches MainScreen, polls until each of the three Home RecyclerViews has laid out at least one
 * child, then idles a while longer before reading them. Texts are gathered by walking every row's
 * view tree, printed per row, and the decor view is drawn into a bitmap written as a PNG file.
 */
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import gr.evtabex.android.R;
import support.TestApp;
import ui.MainScreen;

/** The start: opens the app on Robolectric against the stand-in servers, prints Home and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        int[] rows = {R.id.home_categories, R.id.home_top_20_recycler_view, R.id.home_new_radios_recycler_view};
        // Each row counts as loaded only when its RecyclerView holds child views, meaning its
        // adapter received data and a layout pass ran.
        TestApp.idleUntil(() -> {
            for (int row : rows) if (((RecyclerView) main.findViewById(row)).getChildCount() == 0) return false;
            return true;
        });
        // Two more seconds of idling let work still queued after the first children appear run
        // before the texts are read and the window is drawn.
        TestApp.idle(2000);
        String[] titles = {"Categories", "Top 20", "New stations"};
        for (int i = 0; i < rows.length; i++) {
            List<String> names = new ArrayList<>();
            texts(main.findViewById(rows[i]), names);
            System.out.println(titles[i] + ": " + String.join(", ", names));
        }
        View root = main.getWindow().getDecorView();
        // The decor view must already be laid out; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Depth-first in child index order: a TextView adds its text, a ViewGroup is walked, any other
     * view adds nothing.
     */
    private static void texts(View view, List<String> names) {
        if (view instanceof TextView) names.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), names);
    }
}
