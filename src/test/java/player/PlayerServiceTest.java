/*
 * Drives PlayerService through the main screen and through service intents: playing, the
 * notification, closing, a failing stream, mute, and phone calls. until idles the looper and calls
 * TestApp.serve on every pass while polling its condition. play asks MainScreen.handler to open a
 * station and waits for getState to reach 20, and exo reads the ExoPlayer instance from the static
 * mPlayer field by reflection. Each test launches a new main screen first and ends the service
 * afterwards.
 */
package player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import gr.evtabex.android.R;

import java.util.function.BooleanSupplier;

import main.Data;
import main.Messages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import support.TestApp;
import ui.MainScreen;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainScreen ms;

    /**
     * Works like TestApp.idleUntil, but calls TestApp.serve before each check of the condition.
     */
    static boolean until(BooleanSupplier done) {
        return TestApp.idleUntil(() -> {
            TestApp.serve();
            return done.getAsBoolean();
        });
    }

    private void play(int station) {
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, station, 0).sendToTarget();
        assertTrue(until(() -> PlayerService.getState() == 20));
    }

    private static SimpleExoPlayer exo() {
        // Reads the static mPlayer and then its player field; if either field name changes, this
        // lookup fails.
        return ReflectionHelpers.getField(ReflectionHelpers.getStaticField(PlayerService.class, "mPlayer"), "player");
    }

    @Before
    public void setUp() {
        ms = TestApp.launch(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        TestApp.endService();
    }

    @Test
    public void playsWithNotificationUntilClosed() {
        play(101);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service runs in the foreground under notification id 8466503.
        assertEquals(8466503, shadowOf(TestApp.serve()).getLastForegroundNotificationId());
        assertTrue(until(() -> !Data.getPlayNow().isEmpty()));
        // A second of idling lets the notification update with the now-playing text.
        TestApp.idle(1000);
        Notification n = shadowOf(nm).getNotification(8466503);
        // Inflates the RemoteViews so that their text can be read and their buttons clicked.
        View v = n.contentView.apply(app, null);
        // The title is two digits, a colon and two digits, then two spaces, a bar and two spaces,
        // then the station name.
        assertTrue(((TextView) v.findViewById(R.id.ui_notification_player_title)).getText().toString().matches("\\d\\d:\\d\\d  \\|  Alpha Pop 98.1"));
        assertEquals(Data.getPlayNow(), ((TextView) v.findViewById(R.id.ui_notification_player_now)).getText().toString());
        assertEquals(MainScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Keeps the service instance so that a request can still be created on it after it stops.
        PlayerService s = TestApp.serve();
        // Clicking close stops the service, resets the state to 0, and removes the notification.
        v.findViewById(R.id.ui_notification_close_button).performClick();
        assertTrue(until(() -> TestApp.serve() == null));
        assertEquals(0, PlayerService.getState());
        assertNull(shadowOf(nm).getNotification(8466503));
        // A what's-on answer that lands after the close brings no notification back.
        Data.setPlayNow(-1, "");
        s.new NetPlayNow(101);
        assertTrue(until(() -> !Data.getPlayNow().isEmpty()));
        assertNull(shadowOf(nm).getNotification(8466503));
    }

    @Test
    public void failedStreamShowsAlertAndStops() {
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, 108, 0).sendToTarget();
        // Station 108's stream fails, and state 10 is reached with the alert icon on the play
        // button.
        assertTrue(until(() -> PlayerService.getState() == 10));
        ImageView button = ms.findViewById(R.id.player_play_stop);
        assertEquals(R.drawable.alert, shadowOf(button.getDrawable()).getCreatedFromResId());
        // After 20 seconds of idling, the service has ended and the state is back to 0.
        TestApp.idle(20000);
        assertNull(TestApp.serve());
        assertEquals(0, PlayerService.getState());
    }

    @Test
    public void muteAndUnmuteChangeVolume() {
        play(101);
        View mute = ms.findViewById(R.id.play_now_mute);
        mute.performClick();
        assertTrue(until(PlayerService::isMute));
        assertEquals(0f, exo().getVolume(), 0f);
        // When muted the button is unselected; when unmuted it is selected again.
        assertFalse(mute.isSelected());
        mute.performClick();
        assertTrue(until(() -> !PlayerService.isMute()));
        assertEquals(1f, exo().getVolume(), 0f);
        assertTrue(mute.isSelected());
    }

    @Test
    public void muteActionSilencesAndUnmuteActionRestores() {
        play(101);
        // The unmute action string is music.action.umute, as the next request uses.
        app.startService(new Intent(app, PlayerService.class).setAction("music.action.mute"));
        assertTrue(until(PlayerService::isMute));
        app.startService(new Intent(app, PlayerService.class).setAction("music.action.umute"));
        assertTrue(until(() -> !PlayerService.isMute()));
    }

    @Test
    public void phoneCallPausesAndResumes() {
        play(101);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Checked straight after setCallState with no idling: ringing pauses playback at once.
        assertFalse(exo().getPlayWhenReady());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(exo().getPlayWhenReady());
        // After the call ends, playback resumes and the state is 20 again.
        assertEquals(20, PlayerService.getState());
    }
}
