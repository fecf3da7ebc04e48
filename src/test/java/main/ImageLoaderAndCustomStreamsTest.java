/*
 * Tests how DownloadImages looks up its cache and moves through its queue, and how the
 * CustomStreams store behind Data.customStreams removes entries. Each test starts StationServer
 * with the network on, and the image tests poll getCachedImage until an entry appears. The stream
 * tests add entries, remove one, and read the list back: once through a new CustomStreams
 * instance, and once after the object being removed has passed through a Parcel.
 */
package main;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.CustomStreamDTO;
import stub.server.StationServer;
import support.TestApp;

/** The image loader and the custom streams store, including deleting a parcelled stream. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderAndCustomStreamsTest {
    /**
     * Base URL for the logos; each test appends a file name to it.
     */
    static final String LOGOS = "https://cdn.station-app.example/logos/st/200/";
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        StationServer.start();
        TestApp.network(true, false);
    }

    @Test
    public void logoWithSpaceIsFoundInCache() {
        DownloadImages images = new DownloadImages(app);
        images.download(LOGOS + "a b.png", new ImageView(app));
        // The lookup uses the same unencoded URL, space included, that was passed to download.
        assertTrue(TestApp.idleUntil(() -> images.getCachedImage(LOGOS + "a b.png") != null));
    }

    @Test
    public void imagesFinishedOfflineDoNotStallTheQueue() {
        DownloadImages images = new DownloadImages(app);
        // These four downloads start with the network off.
        TestApp.network(false, false);
        for (int i = 0; i < 4; i++) images.download(LOGOS + i + ".png", new ImageView(app));
        // The result is not asserted; this only waits for the offline requests to end, up to the
        // idling limit.
        TestApp.idleUntil(() -> images.getCachedImage(LOGOS + "3.png") != null);
        TestApp.network(true, false);
        // This fifth request must still complete once the network is back, after the four offline
        // ones have finished.
        images.download(LOGOS + "4.png", new ImageView(app));
        assertTrue(TestApp.idleUntil(() -> images.getCachedImage(LOGOS + "4.png") != null));
    }

    @Test
    public void deletingOneOfTwoSameNamedStreamsKeepsTheOther() {
        CustomStreamDTO a = new CustomStreamDTO("Twin", "http://stream.stations.example/101/128", 3);
        Data.customStreams.addStation(a);
        Data.customStreams.addStation(new CustomStreamDTO("Twin", "http://stream.stations.example/102/128", 3));
        // Removes the object that was added first; its twin, which has the same name but a
        // different URL, must remain.
        Data.customStreams.removeStation(a);
        List<String> urls = new ArrayList<>();
        // The list is read from a new CustomStreams instance instead of Data.customStreams.
        for (CustomStreamDTO s : new CustomStreams(app).getCustomStreamList()) urls.add(s.streamUrl);
        assertEquals(Arrays.asList("http://stream.stations.example/102/128"), urls);
    }

    @Test
    public void deletingAStreamCopiedThroughAParcelDropsItFromTheList() {
        CustomStreamDTO a = new CustomStreamDTO("Copy", "http://stream.stations.example/103/128", 3);
        Data.customStreams.addStation(a);
        Parcel p = Parcel.obtain();
        a.writeToParcel(p, 0);
        p.setDataPosition(0);
        // The parcelled copy is a separate object with equal fields; removal must still match it
        // and return true.
        assertTrue(Data.customStreams.removeStation(CustomStreamDTO.CREATOR.createFromParcel(p)));
        assertTrue(Data.customStreams.getCustomStreamList().isEmpty());
    }
}
