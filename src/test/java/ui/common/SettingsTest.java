/*
 * Robolectric tests of the Settings fragment, which MainScreen opens on the MENU_SETTINGS message.
 * open launches the app, declines the consent dialog, and keeps both the screen and the Settings
 * fragment in fields that click and the tests use. The tests check four areas. Theme and language
 * changes must rebuild MainScreen and reload the directory. Switches must be written to the
 * SavedData preferences and to Data. The notification, link and hidden debugging entries must open
 * the right screens. DataUsage must count Wi-Fi and mobile traffic and reset both counts.
 */
package ui.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

import gr.evtabex.android.R;
import main.CachedBinary;
import main.Core;
import main.Data;
import main.DataUsage;
import main.Messages;
import network.Network;
import network.NetworkType;
import support.TestApp;
import ui.MainScreen;
import ui.Switch;

/** Settings: theme and language, switches (and the stored ones), notification shortcut, links, debugging, data usage. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set by open, or directly in the data-usage test. JUnit creates a new test instance for each
     * test method, so these fields are never shared between tests.
     */
    MainScreen main;
    Settings settings;

    void open() {
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        TestApp.idle(0);
        answerConsent();
        MainScreen.handler.sendEmptyMessage(Messages.MENU_SETTINGS);
        TestApp.idle(0);
        settings = (Settings) TestApp.top(main);
    }

    /**
     * Declines personalization in the dialog tagged "Personalization". It throws a
     * NullPointerException if no fragment with that tag is present.
     */
    void answerConsent() {
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Personalization")).getDialog()
                .findViewById(R.id.personalization_dialog_btn_no).performClick();
    }

    /**
     * Every click runs the looper once, so handlers and fragment changes posted by the click have
     * taken effect before the next assertion.
     */
    void click(int id) {
        main.findViewById(id).performClick();
        TestApp.idle(0);
    }

    @Test
    public void themeAndLanguageRecreateScreensAndDirectory() {
        open();
        // The string returned by Network.getCategories is used as the cache key. Its cached
        // content must exist before the language changes, so that its clearing can be checked
        // afterwards.
        String greek = Network.getCategories();
        assertFalse(Core.cachedData.getSDCached(greek).isEmpty());
        ((Spinner) main.findViewById(R.id.settings_application_theme_spinner)).setSelection(1);
        ((Spinner) main.findViewById(R.id.settings_application_language_spinner)).setSelection(0);
        TestApp.idle(100);
        // Leaving settings applies the pending choices and recreates MainScreen. The current
        // instance is therefore read from the weak reference held by the static handler, not from
        // the main field.
        main.onBackPressed();
        TestApp.idle(0);
        MainScreen now = ((WeakReference<MainScreen>) ReflectionHelpers.getField(MainScreen.handler, "mReference")).get();
        assertNotSame(main, now);
        assertEquals(R.style.Theme_Black, (int) shadowOf(now).callGetThemeResId());
        assertEquals("en", now.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The old language's entry is emptied, and the new language gives a different key that
        // contains the path the test names. That key's content is then fetched again in the
        // background.
        assertEquals("", Core.cachedData.getSDCached(greek));
        String english = Network.getCategories();
        assertTrue(english.contains("/cache/1/2/"));
        assertTrue(TestApp.idleUntil(() -> !Core.cachedData.getSDCached(english).isEmpty()));
        // The player service must also have been sent the stop action. Every started-service
        // intent is drained from the queue, and any one carrying that action counts.
        boolean stopped = false;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            stopped |= "music.action.stop".equals(i.getAction());
        assertTrue(stopped);
    }

    @Test
    public void themeChoiceOutlivesAResume() {
        open();
        Spinner theme = main.findViewById(R.id.settings_application_theme_spinner);
        // Position 1 is picked, then onResume runs again. The spinner must keep position 1, and
        // currentTheme must equal the value paired with item 1 in themeAdapter, so a resume does
        // not undo the choice.
        theme.setSelection(1);
        TestApp.idle(100);
        settings.onResume();
        TestApp.idle(100);
        assertEquals(1, theme.getSelectedItemPosition());
        assertEquals(settings.themeAdapter.getItem(1).second, settings.currentTheme);
    }

    @Test
    public void switchesStoredAndMobileDataObeyed() {
        open();
        // Each switch is tapped once from its starting state. The assertions below show the
        // results: mobile data and autoplay end up off, the other three end up on, and consent
        // status "1" is stored along with personalization.
        int[] ids = {R.id.settings_data_usage_switch, R.id.settings_application_personalization_switch, R.id.settings_player_autoplay_switch,
                R.id.settings_player_autostart_last_station_switch, R.id.settings_player_pause_on_bg_switch};
        for (int id : ids) click(id);
        SharedPreferences p = main.getSharedPreferences("SavedData", Context.MODE_PRIVATE);
        assertFalse(p.getBoolean("SavedMobileData", true));
        assertTrue(p.getBoolean("SavedPersonalizedAds", false));
        assertEquals("1", p.getString("Smart_advertisingConsentStatus", ""));
        assertFalse(p.getBoolean("SavedAutoStart", true));
        assertTrue(p.getBoolean("SavedAutoStartLastStation", false));
        assertTrue(p.getBoolean("SavedPauseOnBG", false));
        assertTrue(Data.getPersonalizedAds() && !Data.getAutoStartPlayer() && Data.getAutoStartLastStation() && Data.getPauseOnBG());
        // With only a mobile network and mobile data off, the app reports NotConnected. Tapping
        // the data switch back on makes it report Mobile.
        TestApp.network(false, true);
        assertEquals(NetworkType.NotConnected, Core.isNetworkAvailable());
        click(R.id.settings_data_usage_switch);
        assertEquals(NetworkType.Mobile, Core.isNetworkAvailable());
    }

    @Test
    public void notificationShortcutLinksAndDebugging() {
        open();
        // The notification row opens the system's per-app notification settings, passing this
        // package name in the extra.
        click(R.id.settings_application_notification_container);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", i.getAction());
        assertEquals(main.getPackageName(), i.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertTrue(((Switch) main.findViewById(R.id.settings_application_notification_switch)).isChecked());
        // The switch follows the notification manager whenever onResume runs, so disabling
        // notifications in the shadow and resuming unchecks it.
        shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        settings.onResume();
        assertFalse(((Switch) main.findViewById(R.id.settings_application_notification_switch)).isChecked());
        int[] ids = {R.id.settings_general_terms, R.id.settings_general_privacy_policy, R.id.settings_general_support, R.id.settings_general_about};
        String[] pages = {"terms", "privacy", "support", "about"};
        // ids and pages are matched by index. Each link must open an ACTION_VIEW intent for its
        // own .asp page.
        for (int k = 0; k < 4; k++) {
            click(ids[k]);
            i = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("https://app.stationhub.example/" + pages[k] + ".asp", i.getDataString());
        }
        // Five taps on the version row do not open the Debugging dialog. Only the sixth tap does,
        // so the threshold is six.
        for (int k = 0; k < 5; k++) click(R.id.settings_general_version_container);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Debugging"));
        click(R.id.settings_general_version_container);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Debugging") instanceof ui.DebuggingDialog);
    }

    @Test
    public void debuggingFontOutlivesAnEdit() {
        open();
        for (int k = 0; k < 6; k++) click(R.id.settings_general_version_container);
        android.app.Dialog d = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Debugging")).getDialog();
        ((Spinner) d.findViewById(R.id.debugging_dialog_font_type)).setSelection(3);
        TestApp.idle(100);
        ((TextView) d.findViewById(R.id.debugging_dialog_text_size_edit)).setText("20");
        assertNotNull(ui.CustomTypeFaces.RobotoBold);
        assertSame(ui.CustomTypeFaces.RobotoBold, ((TextView) d.findViewById(R.id.debugging_dialog_text)).getTypeface());
    }

    @Test
    public void dataUsageCountsWifiAndMobileAndResets() {
        // LastReset is stored as a past date, and the mobile byte counter is zeroed, before
        // DataUsage is constructed. Because of that past date, the reset label shown later
        // contains "20" and changes after the reset.
        Calendar old = Calendar.getInstance();
        old.set(2020, 0, 2);
        RuntimeEnvironment.getApplication().getSharedPreferences("SavedDataUsage", Context.MODE_PRIVATE).edit()
                .putLong("LastReset", old.getTimeInMillis()).commit();
        ShadowTrafficStats.setMobileRxBytes(0);
        new DataUsage(RuntimeEnvironment.getApplication());
        // The image cache outlives a test in this JVM; cached logos would cost no bytes.
        SQLiteDatabase.openOrCreateDatabase((String) ReflectionHelpers.getStaticField(CachedBinary.SQLiteHelper.class, "DATABASE_PATH"), null)
                .delete("resources", null, null);
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        // Starting the app must record Wi-Fi bytes before the network is switched.
        assertTrue(TestApp.idleUntil(() -> !"0 B".equals(DataUsage.getWiFiUsage())));
        TestApp.network(false, true);
        Data.setAutoStartPlayer(false);
        // Opening station 104 on a mobile-only network, with autoplay off, must still move mobile
        // bytes.
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, 104, 0).sendToTarget();
        assertTrue(TestApp.idleUntil(() -> !"0 B".equals(DataUsage.getMobileUsage())));
        // The network is switched back before settings are opened. The consent dialog, still open
        // from the launch, is declined first.
        TestApp.network(true, false);
        answerConsent();
        MainScreen.handler.sendEmptyMessage(Messages.MENU_SETTINGS);
        TestApp.idle(0);
        TextView wifi = main.findViewById(R.id.settings_data_usage_wifi), mobile = main.findViewById(R.id.settings_data_usage_mobile),
                date = main.findViewById(R.id.settings_data_usage_reset);
        // Each counter must show a non-zero leading digit and a B, kB or MB unit. The pattern
        // allows digit grouping and a decimal part with either a comma or a dot.
        assertTrue(wifi.getText().toString().matches("[1-9][\\d,.]* [kM]?B"));
        assertTrue(mobile.getText().toString().matches("[1-9][\\d,.]* [kM]?B"));
        String before = date.getText().toString();
        assertTrue(before, before.contains("20"));
        // Reset zeroes both labels, changes the date text, and sets the reset date to now, within
        // one minute.
        click(R.id.settings_data_usage_reset_action);
        assertEquals("0 B", wifi.getText().toString());
        assertEquals("0 B", mobile.getText().toString());
        assertNotEquals(before, date.getText().toString());
        assertTrue(Calendar.getInstance().getTimeInMillis() - DataUsage.getResetDate().getTime() < 60000);
    }
}
