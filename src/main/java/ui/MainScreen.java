/*
 * Hosts the app's one fragment container and the bottom mini player, and runs nearly all
 * navigation and playback through a static message handler. Other code posts Messages constants to
 * MainScreen.handler. MainHandler turns each one into a fragment to swap into the container, an
 * intent sent to PlayerService, an AlarmManager schedule, a browser launch or a toast. After a
 * fragment swap it refreshes the bottom player and the bottom menu. Back presses go first to the
 * registered FragmentBack listeners, in the order they were added, and only then to the default
 * back handling.
 */
package ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import data.AlarmData;
import data.CategoryDTO;
import data.RegionDTO;
import data.StationDTO;

import gr.evtabex.android.R;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

import main.AlarmReceiver;
import main.Core;
import main.Data;
import main.LocationModule;
import main.Messages;
import main.OnActivityResult;
import main.SleepReceiver;
import main.WeakReferenceHandler;

import network.Network;

import player.PlayerService;

import ui.common.BrowseByCategory;
import ui.common.BrowseByLocation;
import ui.common.BrowseLocalStation;
import ui.common.FeaturingList;
import ui.common.NewStationList;
import ui.common.Settings;
import ui.common.StationPerCategoryList;
import ui.common.StationPerCityList;
import ui.common.StationPerNetworkList;
import ui.common.StationsScreenList;
import ui.common.Top20List;
import ui.per_category.PerCategory;
import ui.per_region.PerLocation;
import ui.player.MoreList;
import ui.player.PlayerFragment;
import ui.player.PlayerView;

public class MainScreen extends EvtabexActivity {

    /**
     * Static so that any class can post messages without holding the activity. It stays null until
     * the first onCreate and is replaced by every later onCreate, including the one after
     * recreate().
     */
    public static MainHandler handler;
    BottomMenu bottomMenu;
    private PlayerView mPlayerView;
    /**
     * Container id that every fragment transaction in this class replaces into.
     */
    private int layoutFull;
    /**
     * Created in onCreate, so addOnBackListener and removeOnBackListener may only be called after
     * onCreate has run.
     */
    private List<FragmentBack> backListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutFull = R.id.fragment_container;
        setContentView(R.layout.main);


        // Built before the delayed OPEN_PLAYER post below, which needs it.
        handler = new MainHandler(this);

        mPlayerView = findViewById(R.id.main_player_view);

        // set Default fragment is Home
        loadDefaultFragment();

        // A null preference means no choice about personalized ads has been stored yet, so the
        // dialog asks for one.
        if (Data.getPersonalizedAds() == null) {
            PersonalizationDialog.getInstance().show(getSupportFragmentManager(), "Personalization");
        }

        backListener = new ArrayList<>();

        // A station id above 0 opens the player for that station 500 ms after start-up, sent as
        // OPEN_PLAYER with the id in arg1.
        if (Data.EXTRA_STATION_ID > 0) {
            // Copied into a local because the field is reset to -1 before the delayed post runs.
            int stationId = Data.EXTRA_STATION_ID;
            handler.postDelayed(() -> handler.obtainMessage(Messages.OPEN_PLAYER, stationId, 0).sendToTarget(), 500);
        }

        // Reset so that a later onCreate, such as the one after recreate() in updateStyle, does
        // not open the player again.
        Data.EXTRA_STATION_ID = -1;

        new LocationModule(this);

        bottomMenu = findViewById(R.id.bottom_menu);


        // Launches are counted by monitor(). The rate prompt becomes eligible after 3 days
        // installed and 10 launches, and "later" waits 3 more days.
        AppRate.with(this)
                .setInstallDays(3)
                .setLaunchTimes(10)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setDebug(false)
                .monitor();


        AppRate.showRateDialogIfMeetsConditions(this);

    }

    private void loadDefaultFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(layoutFull, Home.getInstance(), "HOME")
                .commit();
    }

    /**
     * Playback is stopped first, then the theme from Data is set and recreate() rebuilds the
     * activity so every view is inflated with that theme.
     */
    public void updateStyle() {
        stopPlayer();
        setTheme(Data.getThemeStyle());
        recreate();
    }

    /**
     * Any pending alarm built from the same intent and request code 0 is cancelled first, so only
     * one wake-up alarm exists. timeWakeUp is an absolute wall-clock time in ms (RTC_WAKEUP), and
     * the AlarmData is then stored through Data.
     */
    private void setAlarm(AlarmData alarmData) {
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(this, AlarmReceiver.class);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            if (Data.DEBUG)
                Log.w("D", "SetAlarm Exception", e);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmData.timeWakeUp, pendingIntent);
        Data.setAlarm(alarmData);
    }

    /**
     * timeout is an absolute wall-clock time in ms, not a duration. FLAG_CANCEL_CURRENT plus
     * cancel() replace any earlier sleep timer, so only the latest one fires SleepReceiver.
     */
    private void setSleep(long timeout) {
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        final Intent intent = new Intent(this, SleepReceiver.class);
        final PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            alarmManager.cancel(pi);
        } catch (Exception e) {
            if (Data.DEBUG)
                Log.w("D", "SetSleeper Exception", e);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, timeout, pi);
    }

    /**
     * The station is always recorded as playing and as last played, but playback restarts only
     * when the id differs. For example, with id 7 playing, a call with id 7 only records it, while
     * a call with id 9 starts id 9. station must not be null.
     */
    public void setPlayNowStation(final StationDTO station) {
        StationDTO playingStation = Core.getPlayingStation();
        //check if we are not trying to play the same station
        boolean isDifferentStation = !(playingStation != null && playingStation.id == station.id);

        Core.setPlayingStation(station);
        Data.setLastPlayedStation(station);

        if (mPlayerView != null && isDifferentStation) {
            mPlayerView.startPlaying(station);
        }
    }

    /**
     * Once a listener returns true, later listeners are not asked. If none consumes the press, the
     * default back handling runs and the mini player is refreshed, since a popped entry may have
     * been the player.
     */
    @Override
    public void onBackPressed() {
        // Listeners are asked in order until one consumes the back press
        boolean oneTrue = false;
        for (FragmentBack back : backListener) {
            if (!oneTrue) {
                oneTrue = back.onFragmentBackPress();
            }
        }
        if (!oneTrue) {
            super.onBackPressed();
            updateBottomPlayer();
        }

    }

    /**
     * The mini player shows only while the service is playing and no PlayerFragment is among the
     * activity's top-level fragments. For example, playing with Home on screen shows it, and
     * playing with the player screen open hides it.
     */
    public void updateBottomPlayer() {
        if (mPlayerView == null)
            return;
        boolean hasPlayerFragment = false;
        for (Fragment f : getSupportFragmentManager().getFragments())
            if (!hasPlayerFragment)
                hasPlayerFragment = f instanceof PlayerFragment;

        if (PlayerService.isPlaying() && !hasPlayerFragment)
            mPlayerView.show();
        else
            mPlayerView.hide();
    }

    public void updateBottomView(Fragment current) {
        bottomMenu.setCurrentFragment(current);

    }

    public void addOnBackListener(FragmentBack listener) {
        backListener.add(listener);
    }

    public void removeOnBackListener(FragmentBack listener) {
        backListener.remove(listener);
    }

    // region lifecycle
    @Override
    protected void onStart() {
        super.onStart();

        // This runs on every start, not only the first. Because setPlayNowStation skips the
        // restart for the same id, coming back while that station still plays does not restart it.
        StationDTO last = Data.getLastPlayedStation();
        if (Data.getAutoStartLastStation() && last != null) {
            setPlayNowStation(last);
            updateBottomPlayer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBottomPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When PlayerService.getState() returns 0 the service is started directly. Otherwise the same
     * start intent, with the stream URL as data, goes through a PendingIntent. Every exception is
     * caught here, so callers get no failure signal.
     */
    void startPlayer(Context context, String play) {
        try {
            Intent intent;
            PendingIntent pendingIntent;
            if (PlayerService.getState() == 0) {

                intent = new Intent(context, PlayerService.class);
                intent.setAction("music.action.start");
                intent.setData(Uri.parse(play));
                startService(intent);

            } else {
                intent = new Intent(context, PlayerService.class);
                intent.setAction("music.action.start");
                intent.setData(Uri.parse(play));

                pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stop is sent as an intent action to the service and does not touch the mini player view.
     */
    void stopPlayer() {

        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("music.action.stop");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * The action string chosen by isMute is matched by the service. Each action string makes a
     * distinct PendingIntent, even though the request code 0 is shared.
     */
    void setPlayerVolume(boolean isMute) {

        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(isMute ? "music.action.mute" : "music.action.umute");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result is forwarded to every top-level fragment that implements OnActivityResult. Child
     * fragments are not reached by this loop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> list = fragmentManager.getFragments();

        int size = list.size();
        for (int x = 0; x < size; x++) {
            if (list.get(x) instanceof OnActivityResult)
                ((OnActivityResult) list.get(x)).onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onStop() {
        // Playback is stopped through the handler queue, not directly, and only when the
        // pause-in-background setting is on.
        super.onStop();
        // stop on background if this setting is on
        if (PlayerService.isPlaying() && Data.getPauseOnBG())
            handler.sendEmptyMessage(Messages.PLAYER_STOP);
    }
    // endregion

    public static class MainHandler extends WeakReferenceHandler<MainScreen> {

        MainHandler(MainScreen instance) {
            super(instance);
        }

        /**
         * Each case either picks a fragment in init, with a back stack name in tag, or acts at
         * once. Only a non-null init reaches the shared transaction and refresh code at the end.
         */
        @Override
        protected void handleMessage(MainScreen instance, Message msg) {

            if (Data.DEBUG)
                Log.d("EvtabexAPP", "msg : " + msg);

            FragmentManager fragmentManager = instance.getSupportFragmentManager();
            // init stays null for the cases that act directly, and when OPEN_PLAYER finds the
            // player already showing.
            CustomFragment init = null;
            // The tag is also the back stack name. OPEN_PLAYER sets PlayerFragment.TAG so a later
            // OPEN_PLAYER can see the player on top.
            String tag = "";
            switch (msg.what) {
                case Messages.OPEN_HOME:// GO HOME
                    init = Home.getInstance();
                    break;
                case Messages.OPEN_BROWSE_BY_LOCATION: // BROWSE BY Location
                    init = BrowseByLocation.getInstance();
                    break;
                case Messages.OPEN_BROWSE_BY_CATEGORY:// BROWSE BY Category
                    init = BrowseByCategory.getInstance();
                    break;
                case Messages.OPEN_LOCAL_RADIO: // Browse by Nearby station
                    init = BrowseLocalStation.getInstance();
                    break;
                case Messages.OPEN_STATIONS: // Exclusive Streams
                    init = StationsScreenList.getInstance();
                    break;
                case Messages.OPEN_MY_EVTABEX:// MyStation, first tab
                    // Arguments 0 and 2 are the favorites and history cases of
                    // MyEvtabex.onTabChange.
                    init = MyEvtabex.getInstance(0);
                    break;
                case Messages.OPEN_HISTORY:// MyStation, history tab
                    init = MyEvtabex.getInstance(2);
                    break;
                case Messages.OPEN_FEATURING_NOW:// Featuring Station
                    init = FeaturingList.getInstance();
                    break;
                case Messages.OPEN_RATING_TOP_20:// Top20 list
                    init = Top20List.getInstance();
                    break;
                case Messages.OPEN_NEW_RADIOS:// Recently added
                    init = NewStationList.getInstance();
                    break;

                case Messages.OPEN_PER_CATEGORY:// category
                    // msg.obj must hold a CategoryDTO, and its id and name go to the fragment.
                    CategoryDTO category = (CategoryDTO) msg.obj;
                    init = PerCategory.getInstance(category.id, category.name);
                    break;
                case Messages.OPEN_PER_LOCATION:// RegionDTO
                    RegionDTO regionDTO = (RegionDTO) msg.obj;
                    init = PerLocation.getInstance(regionDTO.id, regionDTO.name);
                    break;
                // arg1 carries the station id. Suppose station 12 is playing. If OPEN_PLAYER with
                // arg1 12 arrives while the top back stack entry is named PlayerFragment.TAG, the
                // break leaves init null and nothing changes. With Home on top, a new
                // PlayerFragment is pushed.
                case Messages.OPEN_PLAYER:
                    // Same station with the player already on top: nothing to open
                    if (Core.getPlayingStation() != null
                            && Core.getPlayingStation().id == msg.arg1) {
                        try {
                            int count = fragmentManager.getBackStackEntryCount();
                            // A player that is the only entry counts too. If the check throws,
                            // the player is opened.
                            if (count > 0
                                    && fragmentManager.getBackStackEntryAt(count - 1).getName()
                                    .equalsIgnoreCase(PlayerFragment.TAG))
                                break;
                        } catch (Exception e) {
                        }
                    }
                    init = PlayerFragment.getInstance(msg.arg1);
                    tag = PlayerFragment.TAG;
                    // This refresh runs before the transaction below, and a second one runs after
                    // it.
                    instance.updateBottomPlayer();
                    break;
                case Messages.OPEN_SEARCH:// Search
                    init = SearchFragment.getInstance();
                    break;
                case Messages.MENU_HELP:// Help
                    instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Network.getHelpURL())));
                    break;
                case Messages.MENU_SETTINGS:// Settings
                    init = Settings.getInstance();
                    // A null tag gives the Settings entry no back stack name and no fragment tag.
                    tag = null;
                    break;

                // msg.obj carries the stream URL and arg1 the bit rate shown. The view is set to
                // BUFFERING right after the start intent goes out, and mPlayerView must not be
                // null here.
                case Messages.PLAYER_PLAY:
                    if (msg.obj != null && msg.obj instanceof String) {
                        String play = (String) msg.obj;
                        instance.startPlayer(instance, play);
                        instance.mPlayerView.setCurrentBitRate(msg.arg1);
                        instance.mPlayerView.setState(PlayerView.State.BUFFERING);

                    }
                    break;
                case Messages.PLAYER_STOP:
                    instance.stopPlayer();
                    break;

                case Messages.PLAYER_VOLUME_MUTE:
                    instance.setPlayerVolume(true);
                    break;
                case Messages.PLAYER_VOLUME_UNMUTE:
                    instance.setPlayerVolume(false);
                    break;

                case Messages.SET_SLEEPER:
                    // msg.obj must be a Long with the absolute close time in ms. Any other value
                    // is ignored, with a log line only in debug builds.
                    if (msg.obj instanceof Long)
                        instance.setSleep((long) msg.obj);
                    else if (Data.DEBUG)
                        Log.d("EvtabexAPP", "Must Call SetSleeper with msg.obj the time in msec when app must close");
                    break;
                // Shows the warning and stops playback. The activity itself is left open.
                case Messages.CLOSE_APPLICATION:
                    Toast.makeText(instance, R.string.sleeper_close_warning, Toast.LENGTH_LONG).show();
                    instance.stopPlayer();
                    break;
                case Messages.SHOW_MESSAGE:
                    // An Integer is used as a string resource id and a String is shown as is. Any
                    // other object shows nothing.
                    if (msg.obj instanceof Integer)
                        Toast.makeText(instance, ((Integer) msg.obj).intValue(), Toast.LENGTH_SHORT).show();
                    else if (msg.obj instanceof String)
                        Toast.makeText(instance, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case Messages.SET_ALARM:

                    if (msg.obj instanceof AlarmData)
                        instance.setAlarm((AlarmData) msg.obj);
                    else if (Data.DEBUG)
                        Log.d("EvtabexAPP", "Must Call SetAlarm with msg.obj the time in msec when app must start ");
                    break;
                // For the three per-city, per-category and per-network lists, arg1 is the id and
                // msg.obj must be a String name.
                case Messages.MENU_STATION_PER_CITY:
                    init = StationPerCityList.getInstance(msg.arg1, (String) msg.obj);
                    break;
                case Messages.MENU_STATION_PER_CATEGORY:
                    init = StationPerCategoryList.getInstance(msg.arg1, (String) msg.obj);
                    break;
                case Messages.MENU_STATION_PER_NETWORK:
                    init = StationPerNetworkList.getInstance(msg.arg1, (String) msg.obj);
                    break;
                case Messages.MENU_MORE_RELATED_FOR_STATION:// more list
                    init = MoreList.getInstance(msg.arg1);
                    break;
                // This commits its own transaction with an unnamed back stack entry. Because init
                // stays null, the refresh below is skipped, and there is no
                // commitAllowingStateLoss fallback.
                case Messages.MENU_SETALARM:
                    fragmentManager.beginTransaction()
                            .replace(instance.layoutFull, SetAlarm.getInstance())
                            .addToBackStack(null)
                            .commit();
                    break;
                case Messages.OPEN_LINK:
                    if (msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                    break;
                case Messages.UPDATE_PLAYER_VIEW:
                    instance.updateBottomPlayer();
                    break;
                default:
                    break;
            }

            // commit() throws IllegalStateException once the activity state is saved, so the same
            // transaction is retried with commitAllowingStateLoss, and a second failure is
            // dropped. executePendingTransactions applies the swap at once, so updateBottomPlayer
            // sees the new fragment, for example a PlayerFragment that must hide the mini player.
            if (init != null) {
                try {
                    fragmentManager.beginTransaction().replace(instance.layoutFull, init, tag).addToBackStack(tag).commit();
                    fragmentManager.executePendingTransactions();
                } catch (Exception e) {
                    // java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
                    try {
                        fragmentManager.beginTransaction().replace(instance.layoutFull, init, tag).addToBackStack(tag).commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    } catch (Exception ignored) {
                    }
                }

                // The container is made visible after every swap.
                instance.findViewById(instance.layoutFull).setVisibility(View.VISIBLE);
                instance.updateBottomPlayer();
                instance.updateBottomView(init);
            }

        }

    }

}
