/*
 * Covers NetworkExecutor's cache rules, and its paths when there is no network or only mobile data
 * without consent, using NetCategories and NetTop20Stations against StationServer. Receiver
 * records each delivery and fails if one arrives off the main thread; categories starts one
 * request and checks that it delivers exactly once with the expected code. newProcessCache clears
 * CachedData's memory map by reflection while leaving the SQLite store, so the next request must
 * go to the server with the stored ETag. The @After hook restarts the server and restores
 * mobile-data consent, because the tests stop the server and change consent.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import data.CategoryDTO;

import gr.evtabex.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import main.Core;
import main.Data;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StationServer;
import support.TestApp;
import ui.LoadingScreen;
import ui.MainScreen;
import ui.NotConnectedDialog;

/** NetworkExecutor's cache rules and connectivity paths, through real Net* classes and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkExecutorTest {

    /** Records every delivery, checking it comes on the main thread. */
    static class Receiver implements NetworkReceiver {
        final List<Object[]> data = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onDataReceived(Object[] d, int code) {
            // Checks the main thread inside the callback, so a delivery from a worker thread fails
            // the test.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            data.add(d);
            codes.add(code);
        }
    }

    @After
    public void restore() {
        StationServer.start();
        Data.setMobileData(true);
    }

    private static Receiver categories(int code) {
        Receiver r = new Receiver();
        new NetCategories(r);
        // The constructor starts the request, but it must not call back before the looper runs.
        assertTrue("nothing delivered synchronously", r.codes.isEmpty());
        assertTrue(TestApp.idleUntil(() -> !r.codes.isEmpty()));
        // The extra 200 ms of idling would catch a second delivery.
        TestApp.idle(200);
        assertEquals("delivered once", 1, r.codes.size());
        assertEquals(code, (int) r.codes.get(0));
        CategoryDTO[] got = (CategoryDTO[]) r.data.get(0);
        // Every path tested here delivers the same categories body, whose first entry is Music.
        assertEquals("Music", got[0].name);
        return r;
    }

    /** Empties CachedData's memory layer, keeping its SQLite store: the cache of a new process. */
    private static void newProcessCache() {
        ((Map<?, ?>) ReflectionHelpers.getField(Core.cachedData, "_memoryCache")).clear();
    }

    @Test
    public void cacheRules() {
        StationServer.start();
        TestApp.network(true, false);
        String url = Network.getCategories();

        // 200: stored with its ETag and delivered.
        categories(200);
        // Both the ETag and the raw JSON body are stored under the request URL.
        assertFalse(Core.cachedData.getCachedEtag(url).isEmpty());
        assertTrue(Core.cachedData.getSDCached(url).contains("\"Music\""));

        // Held in memory: delivered without a request, not fresh.
        categories(304);

        // A new process: the request carries the ETag, the server answers 304, the stored body is delivered.
        newProcessCache();
        // Returns the same 304 as the memory hit, but this time after a round trip to the server.
        categories(304);

        // A failed request (server gone) with a stored copy delivers the copy with a failure code.
        StationServer.stop();
        newProcessCache();
        // Code -1 arrives together with the stored body: a failure code with cached data.
        Receiver failed = categories(-1);
        assertNotEquals(200, (int) failed.codes.get(0));

        // A failed request without a stored copy calls nothing back.
        Receiver none = new Receiver();
        // No copy of this request's response is stored, so the failure has nothing to deliver.
        NetworkExecutor task = new NetTop20Stations(none);
        // Waits on the task's status, because no callback will signal that the task has ended.
        assertTrue(TestApp.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        TestApp.idle(500);
        assertTrue(none.codes.isEmpty());
    }

    @Test
    public void noNetwork_nothingRequested_oneNotice() {
        StationServer.start();
        TestApp.network(false, false);
        Data.mediaList = null;
        // The loader's search-index request is the first to find no network.
        LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        Receiver r = new Receiver();
        NetworkExecutor a = new NetCategories(r), b = new NetCategories(r);
        TestApp.idle(1000);
        // Without a network the tasks are never executed, so both stay PENDING.
        assertEquals(AsyncTask.Status.PENDING, a.getStatus());
        assertEquals(AsyncTask.Status.PENDING, b.getStatus());
        assertTrue(r.codes.isEmpty());
        // No started activity means the loader did not move on.
        assertNull("the loader was called back", shadowOf(loading).getNextStartedActivity());
        List<NotConnectedDialog> notices = new ArrayList<>();
        for (Fragment f : loading.getSupportFragmentManager().getFragments())
            if (f instanceof NotConnectedDialog) notices.add((NotConnectedDialog) f);
        // The loader's request and both NetCategories requests found no network, yet only one
        // NotConnectedDialog is added.
        assertEquals("one notice, not a stack", 1, notices.size());
        AlertDialog dialog = (AlertDialog) notices.get(0).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(loading.getString(R.string.network_connectivity_not_connection),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Clicking the positive button dismisses the notice.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mobileOnlyWithoutConsent_dialogThenRequest() {
        StationServer.start();
        // Mobile data only, with the app's mobile-data consent turned off on the next line.
        TestApp.network(false, true);
        Data.setMobileData(false);
        Data.mediaList = null;
        LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("Core's mobile-data dialog", ask != null && ask.isShowing());
        TestApp.idle(1000);
        // No started activity shows that the loader's request waited for consent.
        assertNull("requested before consent", shadowOf(loading).getNextStartedActivity());

        // Enabling sets consent and lets the held request run, after which the loader starts
        // MainScreen.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        assertTrue(Data.getMobileData());
        Object[] next = new Object[1];
        assertTrue("the request ran after 'enable'",
                TestApp.idleUntil(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null));
        assertEquals(MainScreen.class.getName(), ((android.content.Intent) next[0]).getComponent().getClassName());
    }
}
