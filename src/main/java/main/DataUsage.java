/*
 * Keeps running totals of bytes received over mobile data and over WiFi, persisted in their own
 * preferences file together with the time of the last reset. The constructor loads the totals and
 * resets them when no reset time exists; callers then add bytes through the update methods and
 * read formatted totals back. Support is decided once, from whether TrafficStats reports mobile
 * byte counts.
 */
package main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import player.PlayerService;

public class DataUsage {

    private static final String saveDataFilename = "SavedDataUsage";
    private static final String saveDataWiFi = "WiFiSum";
    private static final String saveDataMobile = "MobileSum";
    private static final String saveDataLastReset = "LastReset";

    private static SharedPreferences mSavedData;
    private static long savedWiFi;
    private static long savedMobile;
    private static Calendar resetDate;
    private static boolean isSupported = false;

    /**
     * The statics are loaded here, so the update and reset methods need one construction first to
     * have mSavedData set.
     */
    public DataUsage(Context context) {
        mSavedData = context.getSharedPreferences(saveDataFilename, Context.MODE_PRIVATE);
        savedMobile = mSavedData.getLong(saveDataMobile, 0);
        savedWiFi = mSavedData.getLong(saveDataWiFi, 0);

        long longDate = mSavedData.getLong(saveDataLastReset, -1);
        // Only a positive timestamp counts as a reset date; the -1 default starts a fresh period
        // and stores the current time.
        if (longDate > 0) {
            resetDate = Calendar.getInstance();
            resetDate.setTimeInMillis(longDate);
        } else
            resetUsage();

        // When unsupported, the getters report "NotSupported" or null, though the update methods
        // still add to the totals.
        isSupported = TrafficStats.getMobileRxBytes() != TrafficStats.UNSUPPORTED;
        if (Data.DEBUG)
            Log.d(Data.TAG, "");
    }


    public static String getMobileUsage() {
        return isSupported ? Utils.humanReadableByteCount(savedMobile, true) : "NotSupported";
    }

    public static String getWiFiUsage() {
        return isSupported ? Utils.humanReadableByteCount(savedWiFi, true) : "NotSupported";
    }

    public static Date getResetDate() {
        return isSupported ? resetDate.getTime() : null;
    }


    /**
     * Adds to the total only when forced or when PlayerService reports no playback; otherwise the
     * bytes are ignored. The commit is synchronous on each call.
     */
    public static void updateMobile(long rxBytes, boolean force) {

        if (force || !PlayerService.isPlaying()) {
            if (Data.DEBUG)
                Log.d(Data.TAG, "DataUsage : updateMobile by " + rxBytes + " | " + force);
            savedMobile += rxBytes;

            SharedPreferences.Editor editor = mSavedData.edit();
            editor.putLong(saveDataMobile, savedMobile);
            editor.commit();
        }
    }

    public static void updateWiFi(long rxBytes, boolean force) {

        if (force || !PlayerService.isPlaying()) {
            if (Data.DEBUG)
                Log.d(Data.TAG, "DataUsage : updateWiFi by " + rxBytes + " | " + force);
            savedWiFi += rxBytes;
            SharedPreferences.Editor editor = mSavedData.edit();
            editor.putLong(saveDataWiFi, savedWiFi);
            editor.commit();
        }
    }

    /**
     * Zeros both totals and saves them with the new reset time in a single commit.
     */
    public static void resetUsage() {
        savedWiFi = 0;
        savedMobile = 0;
        resetDate = Calendar.getInstance();

        SharedPreferences.Editor editor = mSavedData.edit();

        editor.putLong(saveDataWiFi, savedWiFi);
        editor.putLong(saveDataMobile, savedMobile);
        editor.putLong(saveDataLastReset, resetDate.getTimeInMillis());

        editor.commit();

        if (Data.DEBUG)
            Log.d(Data.TAG, "DataUsage : Reset @ " + resetDate);
    }
}
