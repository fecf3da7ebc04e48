/*
 * Plays a station stream in a started Android service and keeps it in the foreground with a custom
 * notification. While a player exists, the service also holds CPU and WiFi locks and a call-state
 * listener. Intents with mute, unmute, play, start and stop actions drive onStartCommand. Play and
 * start tear down any old player, build an ExoPlayerImpl and begin playback; the player then
 * reports back through the PlayerListener callbacks onPrepare and onError. Player, state code,
 * start time and listeners live in static fields that other classes read. A shared main handler
 * runs the periodic jobs that fetch the "what's on" text and record received bytes per network
 * type.
 */
package player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import data.StationDTO;

import gr.evtabex.android.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import main.Core;
import main.Data;
import main.DataUsage;
import main.Messages;
import main.Utils;

import network.Network;
import network.NetworkType;

import ui.MainScreen;
import ui.player.PlayerView;

public class PlayerService extends Service implements PlayerListener {
    private static final String TAG = PlayerService.class.getSimpleName();
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id";
    /**
     * Static so the static isMute and the phone listener read the same player; destroyPlayer does
     * not null it, so it keeps the destroyed player until initPlayer replaces it.
     */
    private static PlayerInterface mPlayer;
    /**
     * Shared by updatePlayNow and saveStats, which both repost themselves on it.
     */
    private static Handler handler = new Handler();
    /**
     * State code: 0 idle or destroyed, 30 after a play or start request, 20 once the player is
     * prepared, 10 after an error.
     */
    private static int mStateService = 0;
    private static WhatsOnListener whatsOnListener;
    private static PlayerStateListener playerStateListener;
    /**
     * Volume restored when leaving mute; only overwritten when muting an audible player, so it holds
     * the level from before the last mute.
     */
    private static float lastVolume = 0.75f;
    /**
     * Set by the first onPrepare of a playback and cleared by destroyPlayer, so the elapsed time
     * restarts with each new player.
     */
    private static Date onStartTime = null;
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWiFiLock;
    private NotificationManager mNotificationManager;
    /**
     * Polls the what's-on text every 30 seconds while the playing station supports it. Removing
     * callbacks before reposting leaves one pending copy even when dispatchStartState posts it
     * again. Otherwise it clears the stored text with id -1 and stops rescheduling.
     */
    final Runnable updatePlayNow = new Runnable() {
        public void run() {
            final StationDTO station = Core.getPlayingStation();
            if (station != null && station.supportWhatsOn()) {
                new NetPlayNow(station.id);
                handler.removeCallbacks(updatePlayNow);
                handler.postDelayed(updatePlayNow, 30000);
            } else {
                Data.setPlayNow(-1, "");
            }
        }
    };
    /**
     * Every 30 seconds, adds the app's bytes received since the previous run to the data-usage
     * total for the current network type.
     */
    final Runnable saveStats = new Runnable() {
        private final long DelayToSaveStats = 30000; //30sec
        // Starting at Long.MAX_VALUE makes the first difference negative, which Math.max clamps to
        // 0, so the first run only sets the baseline.
        long lastData = Long.MAX_VALUE;
        NetworkType lastType = NetworkType.NotConnected;

        public void run() {
            final long data = Math.max(TrafficStats.getUidRxBytes(Core.getUID()) - lastData, 0);

            // Any type change, including the first run unless the device is offline, splits the
            // bytes evenly: for example 1001 bytes gives 500 to WiFi and 500 to mobile, losing 1
            // to integer division.
            if (Core.isNetworkAvailable() != lastType) {
                //network type changed: split the received data between WiFi and mobile
                DataUsage.updateWiFi(data / 2, true);
                DataUsage.updateMobile(data / 2, true);
            } else {
                switch (Core.isNetworkAvailable()) {
                    case NotConnected:
                        // Returning here skips the baseline update and the repost, so the loop
                        // ends until dispatchStartState posts it again.
                        return;
                    case Mobile:
                        DataUsage.updateMobile(data, true);
                        break;
                    case WiFi:
                        DataUsage.updateWiFi(data, true);
                        break;
                    default:
                        break;
                }
            }

            // The baseline is read after recording, so the next run counts only bytes received
            // from this point on.
            lastData = TrafficStats.getUidRxBytes(Core.getUID());
            lastType = Core.isNetworkAvailable();
            handler.postDelayed(saveStats, DelayToSaveStats);
        }
    };

    public static int getState() {
        return mStateService;
    }

    /**
     * Code 30 counts as playing, so a stream that is still buffering is treated as playing.
     */
    public static boolean isPlaying() {
        int state = getState();
        return state == 20 || state == 30;
    }

    public static void setWhatsOnListener(WhatsOnListener listener) {
        PlayerService.whatsOnListener = listener;
    }

    public static void setPlayerStateListener(PlayerStateListener listener) {
        PlayerService.playerStateListener = listener;
    }

    /**
     * Elapsed time since onStartTime, for example 125 seconds gives "02:05"; empty when no
     * playback has been prepared.
     */
    public static String getPlayingTime() {
        if (PlayerService.onStartTime == null) {
            return "";
        }
        long diffInSec = (new Date().getTime() - PlayerService.onStartTime.getTime()) / 1000;
        return DateUtils.formatElapsedTime(diffInSec);
    }

    /**
     * Muting saves the current volume only when the player is audible, so a second mute does not
     * overwrite lastVolume with 0. Unmuting restores lastVolume, which is 0.75 if the player was
     * never muted. Does nothing without a player.
     */
    public void setVolume(boolean isMute) {
        if (mPlayer == null) {
            return;
        }
        if (isMute) {
            if (!isMute()) {
                PlayerService.lastVolume = mPlayer.getVolume();
            }
            mPlayer.setVolume(0);
        } else {
            mPlayer.setVolume(lastVolume);
        }
    }

    public static boolean isMute() {
        // A volume of 0.01 or less counts as muted, not just exactly 0.
        return mPlayer != null && mPlayer.getVolume() <= 0.01f;
    }

    /**
     * Pauses when a call rings or is answered, but only if playing. Calls resume on every idle
     * state whenever a player exists. Exceptions are swallowed.
     */
    final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (mPlayer != null && PlayerService.isPlaying()) {
                            mPlayer.pause();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (mPlayer != null) {
                            mPlayer.resume();
                        }
                        break;
                }
            } catch (Exception e) {
                return;
            }
        }
    };
    /* used to lock playback start */
    private final Object mLock = new Object();
    /**
     * Runs the delayed shutdown after an error; play clears it so an older pending shutdown cannot
     * stop a new playback.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        if (Data.DEBUG) {
            Log.d(TAG, "onCreate()");
        }
        // Each new service instance starts idle and tells the listener.
        mStateService = 0;
        if (PlayerService.playerStateListener != null) {
            playerStateListener.onPlayerStateChanged();
        }
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Data.DEBUG) {
            Log.i(TAG, "onStartCommand ");
        }

        /* Controlling received intent */
        if (intent == null) {
            // Without an intent there is no action to handle, so the service stops at once.
            stopForeground(true);
            stopSelf();
            // START_NOT_STICKY: the system does not recreate the service after killing it.
            return START_NOT_STICKY;
        }

        try {
            // Any exception from messaging the main screen is ignored so the action is still
            // handled.
            MainScreen.handler.sendEmptyMessage(Messages.UPDATE_PLAYER_VIEW);
        } catch (Exception e) {
        }

        /* controlling service state */
        final String action = intent.getAction();
        // A switch on a String needs a non-null action; the intents sent here must carry one.
        switch (action) {
            case "music.action.mute":
                if (Data.DEBUG) {
                    Log.i(TAG, "Received Mute Intent");
                }
                setVolume(true);
                break;
            case "music.action.umute":
                if (Data.DEBUG) {
                    Log.i(TAG, "Received UnMute Intent");
                }
                setVolume(false);
                break;
            case "music.action.play":
                // Unlike start, this only posts or updates the notification with id 8466503
                // instead of calling startForeground.
                mStateService = 30;
                mNotificationManager.notify(8466503, prepareNotification());

                /* Start a new playback */
                if (Data.DEBUG) {
                    Log.i(TAG, "Clicked Play");
                }
                // Tearing down first releases the old player, locks and listener; without it
                // initPlayer would overwrite the held wake lock reference and it could never be
                // released.
                destroyPlayer();
                initPlayer();
                play(intent.getData());
                break;
            case "music.action.start":
                if (Data.DEBUG) {
                    Log.i(TAG, "Received start Intent ");
                }

                // Start promotes the service to the foreground with the same notification id that
                // notify and the timer refresh use.
                mStateService = 30;
                startForeground(8466503, prepareNotification());

                /* Start a new playback */
                destroyPlayer();
                initPlayer();
                play(intent.getData());
                break;
            case "music.action.stop":
                if (Data.DEBUG) {
                    Log.i(TAG, "Received Stop Intent");
                }
                destroyPlayer();
                stopForeground(true);
                stopSelf();
                break;
            // Unknown actions stop the service.
            default:
                stopForeground(true);
                stopSelf();
                break;
        }
        // Runs after every action, including stop and unknown ones.
        if (PlayerService.playerStateListener != null) {
            playerStateListener.onPlayerStateChanged();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, all notifications are cleared and the service stops;
        // failures are ignored.
        super.onTaskRemoved(rootIntent);
        if (mNotificationManager != null) {
            try {
                mNotificationManager.cancelAll();
            } catch (Exception e) {
            }
        }
        try {
            stopSelf();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        if (Data.DEBUG) {
            Log.d(TAG, "onDestroy()");
        }
        // Releases the player and locks, then stops the one-second notification refresh, which
        // would otherwise keep reposting and notifying.
        destroyPlayer();
        mStateService = 0;

        try {
            mTimerUpdateHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            super.onDestroy();
        } catch (Exception ignored) {
        }

        if (PlayerService.playerStateListener != null) {
            playerStateListener.onPlayerStateChanged();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Undoes initPlayer and stops the periodic jobs; it can run with no player, since each step
     * checks for null or catches.
     */
    private void destroyPlayer() {

        onStartTime = null;

        if (mPlayer != null) {
            try {
                mPlayer.destroy();
            } catch (Exception ignored) {
            }
        }
        try {
            PlayerView.handler.obtainMessage(Messages.UPDATE_PLAYER_STATE, PlayerView.State.STOP).sendToTarget();
        } catch (Exception ignored) {
        }

        handler.removeCallbacks(saveStats);
        handler.removeCallbacks(updatePlayNow);

        unlockTelephoneListener();
        unlockWiFi();
        unlockCPU();
        clearNotification();
    }

    /**
     * The service is both the context and the listener that receives onPrepare and onError. The
     * WiFi lock is taken only if WiFi is connected at this moment.
     */
    private void initPlayer() {
        mPlayer = new ExoPlayerImpl(this, this);
        lockWiFi();
        lockCPU();
        lockTelephoneListener();
    }

    private void play(Uri station) {
        try {
            // Cancels a shutdown still pending from an earlier onError so it cannot stop this
            // playback.
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Start playing the station. */
        synchronized (mLock) {
            try {
                // If play throws, onError tears down and schedules the shutdown, and no buffering
                // state is sent.
                mPlayer.play(this, station);
            } catch (Exception e) {
                onError();
                e.printStackTrace();
                return;
            }
        }
        if (PlayerView.handler != null) {
            PlayerView.handler.obtainMessage(Messages.UPDATE_PLAYER_STATE, PlayerView.State.BUFFERING).sendToTarget();
        }
    }

    /* Notification is prepared here. */
    private Notification prepareNotification() {
        String stationName, stationLogo, whatsPlay;
        final StationDTO station = Core.getPlayingStation();
        if (station == null) {
            stationName = "";
            stationLogo = "";
        } else {
            stationName = station.name;
            stationLogo = station.getLogo();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID);
            // Created only when absent, so the refresh every second reuses the existing channel.
            if (channel == null) {
                channel = new NotificationChannel(FOREGROUND_CHANNEL_ID, "evtabex", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(false);
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        final Intent startMain = new Intent(this, MainScreen.class);
        startMain.setAction("music.action.main");
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get just
        // FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT updates the same pending intent on each rebuild
        // rather than creating new ones.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, startMain, PendingIntent.FLAG_UPDATE_CURRENT);

        final Intent closeIntent = new Intent(this, PlayerService.class);
        closeIntent.setAction("music.action.stop");
        final PendingIntent contentCloseIntent = PendingIntent
                .getService(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final RemoteViews remoteView = new RemoteViews(getPackageName(),
                R.layout.evtabex_notification);
        remoteView.setOnClickPendingIntent(R.id.ui_notification_close_button, contentCloseIntent);
        remoteView.setTextViewText(R.id.ui_notification_player_title, getPlayingTime() + "  |  " + stationName);

        whatsPlay = Data.getPlayNow();
        if (TextUtils.isEmpty(whatsPlay)) {
            remoteView.setTextViewText(R.id.ui_notification_player_now, "");
            remoteView.setViewVisibility(R.id.ui_notification_player_now, View.GONE);
        } else {
            remoteView.setTextViewText(R.id.ui_notification_player_now, whatsPlay);
            remoteView.setViewVisibility(R.id.ui_notification_player_now, View.VISIBLE);
        }

        remoteView.setBitmap(R.id.ui_notification_player_image, "setImageBitmap", Core.downloadImages.getCachedImage(stationLogo));

        // Notification add remoteView and icon.
        final NotificationCompat.Builder status;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            status = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID);
        } else {
            // Before API 26 there are no channels, so the builder gets a null channel id.
            status = new NotificationCompat.Builder(this, null);
        }
        // Only the first post alerts; the rebuild every second updates silently.
        status.setContent(remoteView)
                .setSmallIcon(R.drawable.icon)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        return status.build();
    }

    /**
     * Cancels every notification of the app, not only id 8466503.
     */
    private void clearNotification() {
        try {
            mNotificationManager.cancelAll();
        } catch (Exception ignored) {
        }
    }

    private void lockCPU() {
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; it has no timeout and is
        // held until unlockCPU.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
        mWakeLock.acquire();
        if (Data.DEBUG) {
            Log.d(TAG, "Player lockCPU()");
        }
    }

    private void unlockCPU() {
        // Nulling the reference makes a second unlock a no-op, which the delayed shutdown depends
        // on after destroyPlayer already released it.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
            if (Data.DEBUG) {
                Log.d(TAG, "Player unlockCPU()");
            }
        }
    }

    private void lockTelephoneListener() {
        try {
            // Any failure is ignored, so playback goes on without pausing for calls.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception ignored) {
        }
    }

    private void unlockTelephoneListener() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception ignored) {
        }
    }

    private void lockWiFi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (info != null && info.isConnected()) {
            // High-performance mode needs API 12; older devices get WIFI_MODE_FULL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                mWiFiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                        .createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, PlayerService.class.getSimpleName());
            } else {
                mWiFiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                        .createWifiLock(WifiManager.WIFI_MODE_FULL, PlayerService.class.getSimpleName());
            }
            mWiFiLock.acquire();
            if (Data.DEBUG) {
                Log.d(TAG, "Player lockWiFi()");
            }
        }
    }

    private void unlockWiFi() {
        if (mWiFiLock != null && mWiFiLock.isHeld()) {
            mWiFiLock.release();
            mWiFiLock = null;
            if (Data.DEBUG) {
                Log.d(TAG, "Player unlockWiFi()");
            }
        }
    }

    @Override
    public void onPrepare() {
        // Set only when still null, so repeated prepares of the same player keep counting from the
        // first.
        if (PlayerService.onStartTime == null) {
            PlayerService.onStartTime = new Date();
        }
        mStateService = 20;
        mNotificationManager.notify(8466503, prepareNotification());
        // Starts the notification refresh at once; it then repeats every second.
        mTimerUpdateHandler.postDelayed(mTimerUpdateRunnable, 0);
        dispatchStartState();
        if (PlayerService.playerStateListener != null) {
            playerStateListener.onPlayerStateChanged();
        }
    }

    /**
     * destroyPlayer clears all notifications first, then the error notification is posted. The
     * service stops 20 seconds later unless play runs first and cancels it.
     */
    @Override
    public void onError() {
        /* Player needs to be destroyed so you can start another stream on error */
        destroyPlayer();
        /* kill service after 20 seconds */
        mHandler.postDelayed(mDelayedShutdown, 20000);
        mNotificationManager.notify(8466503, prepareNotification());
        mStateService = 10;
        dispatchErrorState();
        if (PlayerService.playerStateListener != null) {
            playerStateListener.onPlayerStateChanged();
        }
    }

    private void dispatchErrorState() {
        PlayerView.handler.obtainMessage(Messages.UPDATE_PLAYER_STATE, PlayerView.State.ERROR).sendToTarget();
        // Stops data accounting; a stream in error receives nothing to count.
        handler.removeCallbacks(saveStats);
    }

    private void dispatchStartState() {
        // Both jobs run at once; updatePlayNow drops its own pending copies, while saveStats does
        // not.
        handler.post(saveStats);
        handler.post(updatePlayNow);
        PlayerView.handler.obtainMessage(Messages.UPDATE_PLAYER_STATE, PlayerView.State.PLAYING).sendToTarget();
    }

    private Handler mTimerUpdateHandler = new Handler();

    private Runnable mTimerUpdateRunnable = new Runnable() {
        public void run() {
            try {
                // Reposting before the notification work keeps the loop going even if building the
                // notification throws.
                mTimerUpdateHandler.postDelayed(this, 1000);
                mNotificationManager.notify(8466503, prepareNotification());
            } catch (Exception ignored) {
            }
        }
    };

    /* Stops the service after an error */
    private Runnable mDelayedShutdown = new Runnable() {
        public void run() {
            // These unlocks are no-ops when destroyPlayer already released the locks.
            unlockWiFi();
            unlockCPU();
            clearNotification();
            stopForeground(true);
            stopSelf();
        }
    };

    /**
     * Fetches the what's-on text for one station; the constructor starts the task itself. The
     * app's received-byte count is recorded first so the request's traffic can be charged to the
     * current network type. When offline the constructor returns before execute, so no request
     * runs.
     */
    public class NetPlayNow extends AsyncTask<String, Void, String> {

        private int stationId;
        private long dataReceived;
        private NetworkType type;

        public NetPlayNow(final int stationId) {
            this.stationId = stationId;
            type = Core.isNetworkAvailable();
            switch (type) {
                case Mobile:
                case WiFi:
                    dataReceived = TrafficStats.getUidRxBytes(Core.getUID());
                    break;
                case NotConnected:
                    return;
            }
            this.execute(Network.getWhatsOnURL(stationId));
        }

        protected String doInBackground(String... urls) {
                // If the playing station changed while the task waited, the result is dropped by
                // returning an empty string.
                final StationDTO station = Core.getPlayingStation();
                if (station == null) {
                    return "";
                } else if (stationId != station.id) {
                    return "";
                }

                if (urls[0] == null) {
                    return null;
                }

                HttpURLConnection urlc = null;
                try {
                    URL url = new URL(urls[0]);
                    urlc = (HttpURLConnection) url.openConnection();
                    urlc.connect();
                    int responseCode = urlc.getResponseCode();
                    if (Data.DEBUG) {
                        Log.d("EvtabexAPP", "Get What's On : [ " + responseCode + " ] " + urls[0]);
                    }
                    // Only HTTP 200 yields text; any other code or any exception returns null,
                    // which clears the stored text.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader main_reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                        String line;
                        StringBuilder whats = new StringBuilder();
                        // Lines are joined without separators, so line breaks in the body are
                        // lost.
                        while ((line = main_reader.readLine()) != null) {
                            whats.append(line);
                        }
                        return whats.toString();
                    }
                    return null;
                } catch (IOException e) {
                    if (Data.DEBUG) {
                        Log.w("EvtabexAPP", "I/O error " + urls[0], e);
                    }
                } catch (java.lang.IllegalStateException e) {
                    if (Data.DEBUG) {
                        Log.w("EvtabexAPP", "incorrect URL: " + urls[0]);
                    }
                } catch (Exception e) {
                    if (Data.DEBUG) {
                        Log.w("EvtabexAPP", "Error while retrieving " + urls[0], e);
                    }
                } finally {
                    if (urlc != null) {
                        urlc.disconnect();
                    }
                }
                return null;
        }

        @Override
        protected void onPostExecute(String whatsOn) {
            super.onPostExecute(whatsOn);

            switch (type) {
                case NotConnected:
                    if (Data.DEBUG) {
                        Log.d("EvtabexAPP", "Network NotConnected");
                    }
                    return;
                case Mobile:
                    // The count is per app UID, so stream bytes received during the request are
                    // included too.
                    DataUsage.updateMobile(TrafficStats.getUidRxBytes(Core.getUID()) - dataReceived, false);
                    break;
                case WiFi:
                    DataUsage.updateWiFi(TrafficStats.getUidRxBytes(Core.getUID()) - dataReceived, false);
                    break;
            }
            try {
                if (whatsOn == null || Utils.isBlankText(whatsOn)) {
                    Data.setPlayNow(-1, "");
                } else {
                    try {
                        // Html.fromHtml strips markup and decodes entities; if it fails, an empty
                        // string is stored for the station.
                        whatsOn = Html.fromHtml(whatsOn).toString();
                    } catch (Exception e) {
                        whatsOn = "";
                    }
                    Data.setPlayNow(stationId, whatsOn);
                    if (PlayerService.whatsOnListener != null) {
                        PlayerService.whatsOnListener.onChanged(whatsOn);
                    }
                    // A player closed while the request ran gets no notification back.
                    if (mStateService != 0) mNotificationManager.notify(8466503, prepareNotification());
                }
            } catch (Exception ignored) {
            }
        }
    }
}
