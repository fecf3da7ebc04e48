package support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import player.PlayerService;
import stub.server.StationServer;
import ui.LoadingScreen;
import ui.MainScreen;

/** Drives the app on Robolectric's paused main looper against the stand-in servers. */
public final class TestApp {

    private static ServiceController<PlayerService> service;

    private TestApp() {
    }

    /** Hands the intents sent to PlayerService to one running service, as Android would; null while none runs. */
    public static PlayerService serve() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) service = Robolectric.buildService(PlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) endService();
        return service == null ? null : service.get();
    }

    /** Gives Robolectric an MP3 decoder (it passes the bytes on), so ExoPlayer can play the stand-in streams. */
    public static void mp3() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        ShadowMediaCodec.addDecoder("mp3", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
    }

    /** Destroys the running PlayerService, if any. */
    public static void endService() {
        if (service != null) service.destroy();
        service = null;
    }

    /** Sets which networks are connected; Core reads them through getAllNetworkInfo. */
    public static void network(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Robolectric's network infos carry no type name, which Core compares.
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        return info;
    }

    /** Runs the main looper, letting background tasks finish, until done or 20 s of real time. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** Advances the main looper's clock by ms, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the servers and opens the app on Wi-Fi from the launcher activity to the main screen. */
    public static MainScreen launch(Intent intent) {
        StationServer.start();
        network(true, false);
        mp3();
        LoadingScreen loading = Robolectric.buildActivity(LoadingScreen.class, intent).setup().get();
        Intent[] next = new Intent[1];
        if (!idleUntil(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null))
            throw new AssertionError("the main screen was not started");
        MainScreen main = Robolectric.buildActivity(MainScreen.class, next[0]).setup().get();
        idle(0);
        return main;
    }

    /** The fragment on top of the main screen's container. */
    public static Fragment top(MainScreen main) {
        return main.getSupportFragmentManager().findFragmentById(gr.evtabex.android.R.id.fragment_container);
    }

    /** Taps the row at an adapter position of a laid-out RecyclerView, as a finger would. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /** The first view of the type in the tree, or null. */
    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
