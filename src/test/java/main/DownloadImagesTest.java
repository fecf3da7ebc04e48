/*
 * Exercises DownloadImages and its on-disk CachedBinary store. A loaded logo first shows a
 * 64-pixel-wide placeholder, and the downloaded bitmap replaces it once the main looper has run;
 * the rounded variant comes back as a separate bitmap of the same width. Cache entries are keyed
 * by Utils.md5 of the URL and carry an ETag, so swapping the stored bytes while keeping the ETag
 * shows whether a new loader serves the disk copy. Further tests pin the key format and check that
 * rows stored with a null ETag are overwritten.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import gr.evtabex.android.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.TestApp;
import ui.MainScreen;

/** Images through the network and the image cache; cache keys and rows stored without an ETag. */
@RunWith(RobolectricTestRunner.class)
public class DownloadImagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable type throws ClassCastException
     * here.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Asserts that the 64-pixel placeholder shows at once, then idles until the bitmap reaches the
     * expected width, and returns the view for further checks.
     */
    private ImageView load(DownloadImages images, String url, int width) {
        ImageView view = new ImageView(app);
        images.download(url, view);
        assertEquals(64, shown(view).getWidth());
        assertTrue(TestApp.idleUntil(() -> shown(view).getWidth() == width));
        return view;
    }

    @Test
    public void logosLoadThroughTheNetworkAndTheCache() throws Exception {
        MainScreen main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        String url = "https://cdn.station-app.example/logos/st/120/101.png";
        // 120 is the width the downloaded logo must reach.
        ImageView plain = load(Core.downloadImages, url, 120);

        ImageView rounded = new ImageView(app);
        Core.downloadImages.downloadRounded(url, rounded);
        // This is checked without idling, so the rounded image must be produced from the logo that
        // was already loaded.
        assertEquals(120, shown(rounded).getWidth());
        assertNotSame(shown(plain), shown(rounded));

        // After a restart the server answers 304 to the stored ETag, and the stored image shows.
        CachedBinary cache = new CachedBinary(app);
        String key = Utils.md5(url);
        assertFalse(cache.getLocalHash(key).isEmpty());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Keeps the stored ETag but replaces the bytes with a 7×7 PNG; a shown width of 7
        // therefore proves that the cached bytes were used and not a new download.
        cache.updateResource(key, cache.getLocalHash(key), png.toByteArray());
        load(new DownloadImages(app), url, 7);

        ImageView missing = new ImageView(app);
        Core.downloadImages.download("https://cdn.station-app.example/none/1.png", missing);
        // Idles for 1.5 seconds of wall-clock time and ignores the result, then expects the
        // placeholder to remain for a URL the server does not serve.
        long until = System.currentTimeMillis() + 1500;
        TestApp.idleUntil(() -> System.currentTimeMillis() > until);
        assertEquals(64, shown(missing).getWidth());

        // The player's background: the big logo (500) with a 16 px border, blurred at a quarter size.
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, 101, 0).sendToTarget();
        assertTrue(TestApp.idleUntil(() -> {
            ImageView blurred = main.findViewById(R.id.play_now_logo_blur);
            // The expected blurred width is derived as (500 + 2 × 16) / 4 = 532 / 4 = 133.
            return blurred != null && blurred.getDrawable() != null && shown(blurred).getWidth() == 133;
        }));
    }

    @Test
    public void cacheKeysHaveTwoHexDigitsPerByte() {
        // The digest must be 32 lowercase hex characters. Because the expected value starts with
        // 0c, a formatter that dropped a leading zero would produce 31 characters and fail.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utils.md5("a"));
    }

    @Test
    public void imageStoredWithoutEtagIsReplaced() {
        CachedBinary cache = new CachedBinary(app);
        // Both writes with a null ETag return true, and the bytes from the second write replace
        // the first.
        assertTrue(cache.addOrUpdateResource("logo", null, new byte[] {1}));
        assertTrue(cache.addOrUpdateResource("logo", null, new byte[] {2}));
        assertArrayEquals(new byte[] {2}, cache.getResource("logo"));
    }
}
