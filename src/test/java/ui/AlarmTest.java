/*
 * Robolectric tests that drive the launched app through main-screen handler messages and its
 * dialogs, then check what reaches the shadow AlarmManager, Data's stored alarm, toasts and the
 * alarm screen's player. Each test starts from a fresh launch with auto-start off and no stored
 * alarm. Helpers open a station player's popup menu, fill and confirm the latest time-picker
 * dialog, and ring an alarm by posting SET_ALARM, firing the scheduled alarm and building the
 * activity that the alarm started. Playback is read from the screen's private "player" field by
 * reflection, and the tests wait on the looper until it reports READY.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import data.AlarmData;
import gr.evtabex.android.R;
import main.AlarmReceiver;
import main.Data;
import main.Messages;
import main.SleepReceiver;
import support.TestApp;

/** Alarm from the player, the alarm ringing, the set-alarm screen, the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    MainScreen main;
    ShadowAlarmManager alarms;

    @Before
    public void start() {
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        // Set through Data before each test, so a setting or alarm stored by another test cannot
        // change what this one schedules or shows.
        Data.setAutoStartPlayer(false);
        Data.setAlarm(null);
        // Kept so the tests can peek at and fire the alarms the app schedules, instead of waiting
        // for real time.
        alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    /** Opens the player of a station and picks an entry of its menu. */
    void playerMenu(int station, int item) {
        // arg1 carries the station id, such as 101, for the player to open.
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, station, 0).sendToTarget();
        TestApp.idle(0);
        View[] menu = new View[1];
        // The menu button exists only once the player fragment's view is built, so this waits for
        // it; the one-element array lets the lambda hand the view out.
        assertTrue(TestApp.idleUntil(() -> (menu[0] = TestApp.top(main).getView().findViewById(R.id.play_now_menu)) != null));
        menu[0].performClick();
        // The menu opens as a popup window whose content holds a ListView of MenuItems, so the
        // entry is matched by its item id rather than by its position.
        ListView list = TestApp.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++)
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == item) list.performItemClick(null, i, 0);
        TestApp.idle(0);
    }

    /** Sets the time picker on screen (null: keeps its time) and presses done; returns the time at 0 s. */
    static Calendar pick(Calendar time) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker picker = TestApp.find(d.getWindow().getDecorView(), TimePicker.class);
        if (time != null) {
            picker.setHour(time.get(Calendar.HOUR_OF_DAY));
            picker.setMinute(time.get(Calendar.MINUTE));
            // The picker holds only hour and minute, so the returned time is cut to the whole
            // minute. For example, 09:14:37.250 becomes 09:14:00.000, which callers compare with
            // the scheduled trigger.
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
        }
        // The positive button commits the picked time; idling lets the app schedule before callers
        // inspect the alarm.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        return time;
    }

    /**
     * Checks that the next scheduled alarm is a wall-clock wakeup alarm whose PendingIntent
     * targets the given receiver class, and returns it so callers can read its trigger time or
     * fire it.
     */
    ShadowAlarmManager.ScheduledAlarm scheduled(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm a = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, a.getType());
        assertEquals(receiver.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        return a;
    }

    @Test
    public void alarmFromPlayerSetForNextSuchTimeWithStream() {
        playerMenu(101, R.id.menu_alarm);
        Calendar c = Calendar.getInstance();
        // Picking a minute in the past means today's time has gone, so the alarm is expected
        // tomorrow. At 09:15:30 the picker gets 09:14, and the expected trigger is tomorrow at
        // 09:14:00.
        c.add(Calendar.MINUTE, -1);
        pick(c).add(Calendar.DAY_OF_YEAR, 1);
        long at = scheduled(AlarmReceiver.class).getTriggerAtMs();
        // The trigger may run up to one second past the whole picked minute.
        assertTrue(at - c.getTimeInMillis() >= 0 && at - c.getTimeInMillis() < 1000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
        AlarmData alarm = Data.getAlarm();
        assertEquals("http://stream.stations.example/101/128", alarm.url);
        assertEquals("Alpha Pop 98.1", alarm.name);
        assertEquals(at, alarm.timeWakeUp);
    }

    /** Schedules an alarm for now (less late ms) through SET_ALARM, fires it and opens the screen it starts. */
    AlarmScreen ring(String url, boolean network, long late) {
        // The wake time is now less late ms, so a positive late puts the alarm that far in the
        // past when it rings.
        MainScreen.handler.obtainMessage(Messages.SET_ALARM, new AlarmData(System.currentTimeMillis() - late, url, "Alpha Pop", null)).sendToTarget();
        TestApp.idle(0);
        alarms.fireAlarm(scheduled(AlarmReceiver.class));
        TestApp.idle(0);
        // Network state is set after firing, so the alarm screen built next sees the caller's
        // choice, while scheduling happened on the Wi-Fi set at launch.
        TestApp.network(network, false);
        // The screen is built from the exact intent the fired receiver started.
        return Robolectric.buildActivity(AlarmScreen.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Yields the media URI only once the player is READY; before that, or with no player, it
     * yields null, which callers turn into "null" through String.valueOf.
     */
    static String playing(AlarmScreen s) {
        SimpleExoPlayer p = ReflectionHelpers.getField(s, "player");
        return p != null && p.getPlaybackState() == SimpleExoPlayer.STATE_READY ? p.getCurrentMediaItem().playbackProperties.uri.toString() : null;
    }

    void dismiss(AlarmScreen s) {
        s.findViewById(R.id.alarm_screen_dismiss).performClick();
        // Dismissing must finish the screen, drop the stored alarm and leave no player in the
        // field.
        assertTrue(s.isFinishing());
        assertNull(Data.getAlarm());
        assertNull(ReflectionHelpers.getField(s, "player"));
    }

    @Test
    public void alarmRingsStationStreamBlinkingUntilDismissed() {
        AlarmScreen s = ring("http://stream.stations.example/101/128", true, 0);
        assertEquals("Alpha Pop", ((TextView) s.findViewById(R.id.alarm_screen_text)).getText().toString());
        assertTrue(TestApp.idleUntil(() -> "http://stream.stations.example/101/128".equals(playing(s))));
        View time = s.findViewById(R.id.alarm_screen_time);
        int shown = time.getVisibility();
        TestApp.idle(500);
        // After 500 ms the time view's visibility must differ from before, which is how the
        // blinking shows.
        assertNotEquals(shown, time.getVisibility());
        assertTrue(((TextView) time).getText().toString().matches("\\d\\d:\\d\\d"));
        dismiss(s);
    }

    @Test
    public void alarmFallsBackToBundledSound() {
        String[] names = {"Alpha Pop", "Not Available", ""};
        for (int k = 0; k < 3; k++) {
            // Three cases: k = 0 rings station 108's stream with network and shows "Alpha Pop"; k
            // = 1 has no network and shows "Not Available"; k = 2 is 11 s late and shows an empty
            // name. Each one must end up playing a raw resource.
            AlarmScreen a = ring("http://stream.stations.example/" + (k == 0 ? "108/128" : "101/128"), k != 1, k == 2 ? 11000 : 0);
            assertEquals(names[k], ((TextView) a.findViewById(R.id.alarm_screen_text)).getText().toString());
            assertTrue(TestApp.idleUntil(() -> String.valueOf(playing(a)).startsWith("rawresource")));
            dismiss(a);
        }
    }

    @Test
    public void replacedOrDestroyedAlarmPlayersAreReleased() {
        AlarmScreen s = ring("http://stream.stations.example/101/128", true, 0);
        SimpleExoPlayer stream = ReflectionHelpers.getField(s, "player");
        s.failure.run(); // the 30 s timer, before the stream's READY has reached the screen
        assertTrue(TestApp.idleUntil(() -> String.valueOf(playing(s)).startsWith("rawresource")));
        // The replaced stream player must have been stopped back to IDLE, not left running beside
        // the fallback.
        assertEquals(SimpleExoPlayer.STATE_IDLE, stream.getPlaybackState());
        SimpleExoPlayer fallback = ReflectionHelpers.getField(s, "player");
        // Recreating destroys the activity, and the fallback player it held must also return to
        // IDLE.
        s.recreate();
        TestApp.idle(0);
        assertEquals(SimpleExoPlayer.STATE_IDLE, fallback.getPlaybackState());
    }

    /** Opens the set-alarm screen, which shows no alarm, and picks station 103 in its list; returns its label. */
    TextView setAlarmStation() {
        MainScreen.handler.sendEmptyMessage(Messages.MENU_SETALARM);
        TestApp.idle(0);
        TextView label = main.findViewById(R.id.set_alarm_time_radio);
        assertEquals(main.getString(R.string.set_alarm_not_set), label.getText().toString());
        label.performClick();
        ListView list = TestApp.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class);
        // The list fills asynchronously; this waits until all 8 station rows are there.
        assertTrue(TestApp.idleUntil(() -> list.getCount() == 8));
        int row = 0;
        while (list.getItemIdAtPosition(row) != 103) row++;
        list.performItemClick(null, row, 103);
        return label;
    }

    @Test
    public void setAlarmScreenPicksStationAndTimeAndLongPressClears() {
        TextView label = setAlarmStation();
        // The time can be picked only once the fragment has resolved the chosen station.
        assertTrue(TestApp.idleUntil(() -> ((SetAlarm) TestApp.top(main)).selectedRadio != null));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 2);
        pick(c);
        // The trigger is cut to whole seconds before comparing, because the picked time sits at 0
        // s while the trigger may carry extra milliseconds.
        assertEquals(c.getTimeInMillis(), scheduled(AlarmReceiver.class).getTriggerAtMs() / 1000 * 1000);
        assertEquals("http://stream.stations.example/103/128", Data.getAlarm().url);
        // The label shows the picked time as HH:mm followed by the station name.
        assertEquals(String.format("%02d:%02d Piraeus Rock 100.3", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)), label.getText().toString());
        // A long press must clear the stored alarm, reset the label and cancel the scheduled
        // alarm.
        assertTrue(label.performLongClick());
        assertNull(Data.getAlarm());
        assertEquals(main.getString(R.string.set_alarm_not_set), label.getText().toString());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void setAlarmScreenWaitsForStationInfo() {
        CountDownLatch info = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor with a task waiting on the latch, so any AsyncTask
        // queued after it stays pending until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                info.await();
            } catch (InterruptedException e) {
            }
        });
        setAlarmStation();
        TestApp.idle(0);
        // Confirming before station info has loaded must not store an alarm yet.
        pick(null);
        assertNull(Data.getAlarm());
        info.countDown();
        // Once the executor is freed, the alarm is stored without another pick.
        assertTrue(TestApp.idleUntil(() -> Data.getAlarm() != null));
        assertEquals("http://stream.stations.example/103/128", Data.getAlarm().url);
    }

    @Test
    public void sleepTimerStopsPlaybackWithWarning() {
        playerMenu(101, R.id.menu_sleeper);
        long now = System.currentTimeMillis();
        pick(null);
        ShadowAlarmManager.ScheduledAlarm a = scheduled(SleepReceiver.class);
        // With the picker left unchanged, the sleep alarm is due about 30 minutes from now, within
        // 5 s.
        assertTrue(Math.abs(a.getTriggerAtMs() - now - 30 * 60000) < 5000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.sleeper_close)));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        alarms.fireAlarm(a);
        TestApp.idle(0);
        assertEquals(main.getString(R.string.sleeper_close_warning), ShadowToast.getTextOfLatestToast());
        // Firing the sleep alarm must warn with a toast and send the stop action to the player
        // service.
        assertEquals("music.action.stop", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
}
