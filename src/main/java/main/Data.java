/*
 * Holds the app's user settings and small persisted state as static fields, backed by one
 * SharedPreferences file plus the favorites, history and custom-stream helpers. The constructor
 * has to run first: it sets the static context and preferences handle, loads every setting into
 * memory, seeds the language and records today's usage. After that, static getters answer from the
 * in-memory copies and setters update both memory and preferences. Gson turns the search history,
 * alarm and last played station to and from JSON strings. OneSignal tags are sent for usage level
 * and for the categories of played stations.
 */
package main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import data.AlarmData;
import data.Category;
import data.StationDTO;
import data.StationShortDTO;

import gr.evtabex.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import network.NetworkReceiver;

public class Data {

    public final static String FACEBOOK_REDIRECT_URL = "http://www.gigya.com/";
    public final static String TWITTER_REDIRECT_URL = "https://twitter.com/intent/tweet/complete";

    final public static int brandId = 1;
    final public static int countryId = 1;

    /**
     * Mutable and public, unlike the constants around it; -1 is its initial value.
     */
    public static int EXTRA_STATION_ID = -1;

    public static CustomStreams customStreams;
    public static SavedFavorites favorites;
    public static MediaList mediaList;
    public static String sdCardAppPath = "";
    final public static String SERVER_URL = "http://app.example/";
    final public static String SERVER_URL_ONAIR = "https://onair.app.example/";
    final public static String FORUM_URL = "http://help.app.example";

    public final static String IMAGE_PREFIX = "https://cdn.app.example/logos/";

    public final static Boolean DEBUG = false;
    public final static String TAG = "EvtabexAPP";

    private static final String saveDataFilename = "SavedData";
    private static final String SavedTheme = "SavedTheme";
    private static final String SavedLanguage = "SavedLanguage";
    private static final String SavedDualView = "SavedDualView";
    private static final String SavedMobileData = "SavedMobileData";
    private static final String SavedAutoStart = "SavedAutoStart";
    private static final String SavedAutoStartLastStation = "SavedAutoStartLastStation";
    private static final String SavedAlarm = "SavedAlarm";
    private static final String SavedPauseOnBG = "SavedPauseOnBG";
    private static final String SavedNotification = "SavedNotification";
    private static final String SavedPersonalizedAds = "SavedPersonalizedAds";
    private static final String SavedLastPlayedStation = "lastPlayedStation";
    private static final String SavedSearchHistory = "searchHistory";

    /**
     * Set only by the constructor; initMediaList reads it, so it needs a constructed Data first.
     */
    private static Context mContext;

    private static StoreHistory history;
    /**
     * Titles heard on lastStationInPlaylist, oldest first, capped at 10 by setPlayNow.
     */
    static ArrayList<String> playlist = new ArrayList<>();
    /**
     * -1 before any setPlayNow call, so the first call always starts a fresh playlist.
     */
    static int lastStationInPlaylist = -1;

    public enum Theme {Black, White}

    public enum DualView {List, Grid}
    public enum Language {NotSupported, Greek, English}
    private static SharedPreferences mSavedData;
    private static Theme theme;
    private static DualView dualViewMode;
    private static Language language;
    private static boolean mobileData = false;
    private static boolean autoStartPlayer = true;
    private static boolean autoStartLastStation = true;
    private static boolean pauseOnBackground = true;
    private static boolean notification = true;
    /**
     * Null means no choice has been stored yet; the constructor keeps it null when the key is
     * absent.
     */
    private static Boolean personalizedAds = null;


    /**
     * Starts empty so equalsIgnoreCase in setPlayNow can be called on it before any title is set.
     */
    private static String playNow = "";

    /**
     * Creates the helpers and opens the preferences before any read, because the static accessors
     * below use mSavedData and would fail on null otherwise.
     */
    public Data(Context context) {
        mContext = context;

        favorites = new SavedFavorites(context);
        history = new StoreHistory(context);
        customStreams = new CustomStreams(context);

        mSavedData = context.getSharedPreferences(saveDataFilename, Context.MODE_PRIVATE);

        // Seeds Greek on first run; setLanguage also clears Core.cachedData when it is present.
        if (!mSavedData.contains(SavedLanguage)) {
            setLanguage(Language.Greek);
        }

        language = Language.valueOf(mSavedData.getString(SavedLanguage, Language.Greek.name()));
        // The stored defaults differ from the fallback in getThemeStyle: a missing theme key loads
        // White here, while a null theme only reaches Black through the switch default.
        theme = Theme.valueOf(mSavedData.getString(SavedTheme, Theme.White.name()));
        dualViewMode = DualView.valueOf(mSavedData.getString(SavedDualView, DualView.Grid.name()));
        mobileData = mSavedData.getBoolean(SavedMobileData, true);

        autoStartPlayer = mSavedData.getBoolean(SavedAutoStart, true);
        autoStartLastStation = mSavedData.getBoolean(SavedAutoStartLastStation, false);

        pauseOnBackground = mSavedData.getBoolean(SavedPauseOnBG, false);
        notification = mSavedData.getBoolean(SavedNotification, true);
        // Tests contains first because getBoolean cannot return null, and null has to mean the
        // user has not chosen yet.
        personalizedAds = mSavedData.contains(SavedPersonalizedAds) ? mSavedData.getBoolean(SavedPersonalizedAds, false) : null;

        // Runs once per construction, so each launch counts toward the usage tags.
        checkAppUsage();

        if (DEBUG)
            Log.d(TAG, "Load Theme : " + theme + " & Language : " + language + " & DualView : " + dualViewMode);
    }

    public static void initMediaList(NetworkReceiver listener) {
        mediaList = new MediaList(mContext, listener);
    }


    /**
     * Maps the theme to a style resource; any value other than White falls through to the Black
     * style.
     */
    public static int getThemeStyle() {
        switch (theme) {
            case White:
                return R.style.Theme_White;

            case Black:
            default:
                return R.style.Theme_Black;
        }
    }

    public static int getDialogThemeStyle() {
        switch (theme) {
            case White:
                return R.style.Theme_AlertDialog_White;

            case Black:
            default:
                return R.style.Theme_AlertDialog_Black;
        }
    }

    public static int getDialogThemeStyleWithoutBG() {
        switch (theme) {
            case White:
                return R.style.Theme_AlertDialogWithoutBG_White;

            case Black:
            default:
                return R.style.Theme_AlertDialogWithoutBG_Black;
        }
    }

    public static Theme getTheme() {
        return theme;
    }

    /**
     * The field is updated before the synchronous commit, and any exception is caught with no
     * effect, so the in-memory value can still change even if the write throws.
     */
    public static void setTheme(Theme value) {
        try {
            Data.theme = value;
            mSavedData.edit()
                    .putString(SavedTheme, value.name())
                    .commit();
            if (DEBUG) Log.d(TAG, "setTheme " + value);
        } catch (Exception e) {
        }
    }


    /**
     * Returns the enum position: NotSupported is 0, Greek is 1 and English is 2.
     */
    public static int getLanguage() {
        return language.ordinal();
    }

    public static void setLanguage(Language value) {
        try {
            language = value;
            mSavedData.edit()
                    .putString(SavedLanguage, value.name())
                    .commit();
            if (Core.cachedData != null)
                Core.cachedData.clearCache();
            if (DEBUG)
                Log.d(TAG, "setLanguage " + value);
        } catch (Exception e) {
        }
    }

    public static Language getLang() {
        return language;
    }

    /**
     * Flips between List and Grid and persists the result; a null mode matches neither branch and
     * stays as it is.
     */
    public static void changeDualViewMode() {
        if (dualViewMode == DualView.List)
            setDualViewMode(DualView.Grid);
        else if (dualViewMode == DualView.Grid)
            setDualViewMode(DualView.List);

    }

    public static DualView getDualViewMode() {
        return dualViewMode;
    }

    public static void setDualViewMode(DualView mode) {
        Data.dualViewMode = mode;
        mSavedData.edit()
                .putString(SavedDualView, dualViewMode.name())
                .commit();
    }

    public static StationShortDTO[] getHistory() {
        return history.getHistory();
    }

    /**
     * For each category of the station, sends a tag such as "category-5" set to "true", then hands
     * the station to the history store.
     */
    public static void addToHistory(StationDTO station) {

        if (station != null && station.categories != null)
            for (Category c : station.categories)
                OneSignal.sendTag("category-" + c.categoryid, "true");

        history.addStation(station);
    }

    public static void clearHistory() {
        history.clear();
    }

    public static boolean getMobileData() {
        return mobileData;
    }

    /**
     * The preference is written with apply, which is asynchronous, while the field updates at
     * once, so readers in this process see the new value immediately.
     */
    public static void setMobileData(boolean value) {
        mSavedData.edit().putBoolean(SavedMobileData, value).apply();
        mobileData = value;
    }

    public static boolean getAutoStartPlayer() {
        return autoStartPlayer;
    }

    public static void setAutoStartPlayer(boolean value) {
        mSavedData.edit().putBoolean(SavedAutoStart, value).apply();
        autoStartPlayer = value;
    }

    public static boolean getAutoStartLastStation() {
        return autoStartLastStation;
    }

    public static void setAutoStartLastStation(boolean value) {
        mSavedData.edit().putBoolean(SavedAutoStartLastStation, value).apply();
        autoStartLastStation = value;
    }

    public static boolean getPauseOnBG() {
        return pauseOnBackground;
    }

    public static void setPauseOnBG(boolean value) {
        mSavedData.edit().putBoolean(SavedPauseOnBG, value).apply();
        pauseOnBackground = value;
    }

    public static Boolean getPersonalizedAds() {
        return personalizedAds;
    }

    /**
     * The value is unboxed both for putBoolean and for the ternary. The second key stores the same
     * choice as "1" or "0" in the same preferences file.
     */
    public static void setPersonalizedAds(Boolean value) {
        mSavedData.edit().putBoolean(SavedPersonalizedAds, value).apply();
        personalizedAds = value;

        mSavedData.edit().putString("Smart_advertisingConsentStatus", value ? "1" : "0").apply();

    }

    public static boolean getNotification() {
        return notification;
    }

    public static void setNotification(boolean value) {
        mSavedData.edit().putBoolean(SavedNotification, value).apply();
        notification = value;
    }

    public static String getPlayNow() {
        return playNow;
    }

    /**
     * A new stationId resets the playlist and the current title. A title is appended only when it
     * differs, ignoring case, from the current one, and the oldest entry is dropped past 10. For
     * example, on station 7 with titles A, A, B the list becomes [A, B]; switching to station 8
     * with C gives [C].
     */
    public static void setPlayNow(int stationId, String title) {

        if (DEBUG)
            Log.d(TAG, "PlayNow : stationID : " + stationId + " | " + title);


        if (stationId != lastStationInPlaylist) {
            playlist = null;
            playlist = new ArrayList<>();
            playNow = "";
        }

        if (!playNow.equalsIgnoreCase(title)) {
            playlist.add(title);
            if (playlist.size() > 10)
                playlist.remove(0);
        }

        lastStationInPlaylist = stationId;
        playNow = title;
    }

    /**
     * Writes an empty JSON array instead of removing the key, so getSavedSearchHistory parses "[]"
     * either way.
     */
    public static void clearSavedSearchHistory() {
        mSavedData.edit().putString(SavedSearchHistory, "[]").commit();
    }

    public static List<String> getSavedSearchHistory() {
        Gson gson = new Gson();
        String jsonSearchHistory = mSavedData.getString(SavedSearchHistory, "[]");
        // The anonymous TypeToken subclass keeps the generic type ArrayList<String> so Gson can
        // build a list of strings.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(jsonSearchHistory, type);
    }

    /**
     * Merges through a HashSet, so a search that is already stored is not duplicated. The saved
     * order follows HashSet iteration rather than recency, and the list has no size limit.
     */
    public static void addSavedSearchHistory(String newSearch) {
        HashSet<String> searchHistory = new HashSet<>();
        searchHistory.add(newSearch);
        searchHistory.addAll(getSavedSearchHistory());

        mSavedData.edit().putString(SavedSearchHistory, new Gson().toJson(searchHistory.toArray())).commit();
    }

    public static ArrayList<String> getPlaylist() {
        return playlist;
    }

    /**
     * A missing alarm reads as an empty string, which Gson turns into null. A stored alarm counts
     * only until 10 seconds after timeWakeUp: 5000 ms late it is returned, 15000 ms late it gives
     * null, and a future wake-up time gives a negative offset and is kept.
     */
    public static AlarmData getAlarm() {
        String alarmJson = mSavedData.getString(SavedAlarm, "");
        AlarmData data = new Gson().fromJson(alarmJson, AlarmData.class);

        if (data != null) {
            // alarms older than 10 seconds are discarded
            long offset = System.currentTimeMillis() - data.timeWakeUp;
            if (offset > 1000 * 10)
                return null;
        }

        return data;
    }

    /**
     * Null deletes the key, so getAlarm then finds no alarm.
     */
    public static void setAlarm(AlarmData data) {
        if (data == null)
            mSavedData.edit().remove(SavedAlarm).commit();
        else {
            String alarmJson = new Gson().toJson(data);
            mSavedData.edit().putString(SavedAlarm, alarmJson).commit();
        }
    }

    ///// Check Usage /////

    private final static String SavedLatestDaysUsed = "last7daysUsed";

    /**
     * Counts the distinct earlier days of use from the last 29, tags usage as none, light (1 to 7
     * days) or heavy (more than 7), then appends today. For example, with stored "19000,19005" and
     * today 19010, the differences 10 and 5 give two days, the tag is light and the store becomes
     * "19000,19005,19010".
     */
    private void checkAppUsage() {
        List<Long> days = new ArrayList<>();
        // Whole days since the epoch, found by integer division of milliseconds by 86,400,000.
        long today = Calendar.getInstance().getTimeInMillis() / (1000 * 60 * 60 * 24);
        // An empty store splits into one empty string; the parseLong failure on it is caught and
        // skipped.
        String[] splitUsages = mSavedData.getString(SavedLatestDaysUsed, "").split(",");
        for (String usage : splitUsages) {
            try {
                long dayUsed = Long.parseLong(usage);
                long difference = today - dayUsed;
                // A difference of 0 is excluded, so several launches on the same day leave a
                // single entry for today. Entries 30 or more days old are dropped from the
                // rewritten list.
                if (0 < difference && difference < 30)
                    days.add(dayUsed);
            } catch (Exception e) {
            }
        }

        // All three tags are removed first so that only the one chosen below stays set.
        OneSignal.deleteTag("usage-none");
        OneSignal.deleteTag("usage-heavy");
        OneSignal.deleteTag("usage-light");

        if (days.size() == 0) OneSignal.sendTag("usage-none", "true");
        else if (days.size() > 7) OneSignal.sendTag("usage-heavy", "true");
        else OneSignal.sendTag("usage-light", "true");

        days.add(today);
        mSavedData.edit().putString(SavedLatestDaysUsed, TextUtils.join(",", days)).apply();
    }


    ///// Getter //////

    public static List<Pair<String, Object>> getLanguages(Context context) {
        return Arrays.asList(
                new Pair<>(context.getString(R.string.personalize_language_english), Language.English),
                new Pair<>(context.getString(R.string.personalize_language_greek), Language.Greek)
        );
    }

    public static List<Pair<String, Object>> getThemes(Context context) {
        return Arrays.asList(
                new Pair<>(context.getString(R.string.personalize_theme_white), Theme.White),
                new Pair<>(context.getString(R.string.personalize_theme_black), Theme.Black)
        );
    }

    /**
     * Returns null when nothing has been saved, because the empty default parses to null.
     */
    public static StationDTO getLastPlayedStation() {
        Gson gson = new Gson();
        String json = mSavedData.getString(SavedLastPlayedStation, "");
        return gson.fromJson(json, StationDTO.class);
    }

    public static void setLastPlayedStation(StationDTO station) {
        Gson gson = new Gson();
        mSavedData.edit().putString(SavedLastPlayedStation, gson.toJson(station)).apply();
    }
}
