/*
 * Shows and edits app preferences on one screen: data-usage counters with a reset button, language
 * and theme spinners, and switches for mobile data, ads personalization and player behaviour. Each
 * switch change is written to Data at once by a listener field, which also logs an analytics
 * event. Language and theme picks are only held in currentLanguage and currentTheme. onCreateView
 * wires the views and calls updateUI, onActivityCreated fills the usage counters and loads the
 * stored language and theme, and onResume refreshes the controls. onDestroy saves any changed
 * language or theme and asks MainScreen to restyle, while link rows and the notification row hand
 * off to MainScreen's handler or the system settings.
 */
package ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.util.Pair;

import gr.evtabex.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import main.Data;
import main.DataUsage;
import main.Messages;
import main.analytics.Event;

import ui.CustomFragment;
import ui.DebuggingDialog;
import ui.MainScreen;
import ui.Switch;

/**
 * Acts as its own click listener, so the link rows and the notification row are all served by
 * onClick below.
 */
public class Settings extends CustomFragment implements View.OnClickListener {

    Spinner language, theme;
    TextView dataUsageWifi, dataUsageMobile, dataUsageResetInfo, resetBtn, advancedMobileData, advancedAutoPlay;
    Switch useMobileData, notification, personalization, autoStartPlayer, autoStartLastStation, pauseOnBg;
    SpinnerAdapter languageAdapter, themeAdapter;
    /**
     * Pending language and theme picks, compared with the stored values in onDestroy; null until a
     * spinner listener or onActivityCreated sets them.
     */
    Data.Language currentLanguage;
    Data.Theme currentTheme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container is used only to get a context.
        View view = inflater.inflate(R.layout.settings, null);
        Context context = container.getContext();

        view.findViewById(R.id.settings_actionbar_back).setOnClickListener(v -> onSafeBackPressed());

        dataUsageWifi = view.findViewById(R.id.settings_data_usage_wifi);
        dataUsageMobile = view.findViewById(R.id.settings_data_usage_mobile);
        dataUsageResetInfo = view.findViewById(R.id.settings_data_usage_reset);
        resetBtn = view.findViewById(R.id.settings_data_usage_reset_action);
        // resetListener and the other listener fields are set when the fragment object is
        // constructed, so they already exist when attached here.
        resetBtn.setOnClickListener(resetListener);

        language = view.findViewById(R.id.settings_application_language_spinner);
        // Each adapter item pairs a display label with the Data.Language or Data.Theme value it
        // stands for.
        languageAdapter = new SpinnerAdapter(context, Data.getLanguages(context));
        language.setAdapter(languageAdapter);
        language.setOnItemSelectedListener(languageListener);

        theme = view.findViewById(R.id.settings_application_theme_spinner);
        themeAdapter = new SpinnerAdapter(context, Data.getThemes(context));
        theme.setAdapter(themeAdapter);
        theme.setOnItemSelectedListener(themeListener);

        TextView version = view.findViewById(R.id.settings_general_version);
        version.setText("1.6.5");

        useMobileData = view.findViewById(R.id.settings_data_usage_switch);
        useMobileData.setOnCheckedChangeListener(useMobileDataListener);
        // The notification switch gets no checked listener: its state mirrors the system setting,
        // and tapping it or its row opens the system notification screen through onClick.
        notification = view.findViewById(R.id.settings_application_notification_switch);
        personalization = view.findViewById(R.id.settings_application_personalization_switch);
        personalization.setOnCheckedChangeListener(personalizationListener);
        autoStartLastStation = view.findViewById(R.id.settings_player_autostart_last_station_switch);
        autoStartLastStation.setOnCheckedChangeListener(autoStartLastStationListener);
        pauseOnBg = view.findViewById(R.id.settings_player_pause_on_bg_switch);
        pauseOnBg.setOnCheckedChangeListener(pauseOnBgListener);
        autoStartPlayer = view.findViewById(R.id.settings_player_autoplay_switch);
        autoStartPlayer.setOnCheckedChangeListener(autoStartPlayerListener);

        view.findViewById(R.id.settings_general_terms).setOnClickListener(this);
        view.findViewById(R.id.settings_general_privacy_policy).setOnClickListener(this);
        view.findViewById(R.id.settings_general_support).setOnClickListener(this);
        view.findViewById(R.id.settings_general_about).setOnClickListener(this);
        view.findViewById(R.id.settings_application_notification_container).setOnClickListener(this);
        notification.setOnClickListener(this);

        //enable debugging window
        view.findViewById(R.id.settings_general_version_container).setOnClickListener(debuggerListener);

        // The spinner listeners are already attached, so the selections made here reach
        // languageListener/themeListener and set currentLanguage/currentTheme to the stored
        // values, or keep a choice not yet saved.
        updateUI();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the views found in onCreateView, so it must run after them.
        updateData();

        // Starts the pending language and theme from the stored values, so onDestroy sees no
        // change unless a spinner pick alters them.
        currentTheme = Data.getTheme();
        currentLanguage = Data.getLang();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen, which picks up a notification permission changed in
        // the system screen opened from onClick.
        updateUI();
        addEvent(Event.VIEW_ITEM, null, "Settings", "Settings");
    }

    /**
     * Fills the usage texts from DataUsage; the reset date is shown as a short date and a short
     * time joined by a space, and when there is no date the reset-info text keeps its previous
     * content.
     */
    private void updateData() {
        Date d = DataUsage.getResetDate();
        if (d != null)
            dataUsageResetInfo.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(d) + " " +
                    SimpleDateFormat.getTimeInstance(DateFormat.SHORT).format(d));

        dataUsageWifi.setText(DataUsage.getWiFiUsage());
        dataUsageMobile.setText(DataUsage.getMobileUsage());
    }

    @Override
    public void onDestroy() {
        Log.d("StationApp", "Current Language " + currentLanguage + " | " + Data.getLang());
        // Theme and language reach Data only here; each is written back only if it differs from
        // the stored value, and either change sets needUpdate. The restyle call casts the host
        // activity to MainScreen, so a changed pick needs a MainScreen host.
        boolean needUpdate = false;
        //check theme
        if (Data.getTheme() != currentTheme) {
            Data.setTheme(currentTheme);
            needUpdate = true;
        }
        //check language
        if (Data.getLang() != currentLanguage) {
            Data.setLanguage(currentLanguage);
            needUpdate = true;
        }

        //we need to update the style
        if (needUpdate) {
            ((MainScreen) getActivity()).updateStyle();
        }
        super.onDestroy();
    }

    /**
     * setChecked calls a switch's checked listener only when the state actually changes, so a
     * switch that differs from Data gets the same value written back and still logs its analytics
     * event.
     */
    void updateUI() {
        // A choice not yet saved is kept; the stored value is shown until there is one.
        //check for language
        language.setSelection(languageAdapter.getSelectionFromItem(currentLanguage != null ? currentLanguage : Data.getLang()));
        //check theme
        theme.setSelection(themeAdapter.getSelectionFromItem(currentTheme != null ? currentTheme : Data.getTheme()));
        //update switches
        useMobileData.setChecked(Data.getMobileData());
        // Read from the system rather than from Data, so it follows permission changes made
        // outside the app.
        notification.setChecked(NotificationManagerCompat.from(getActivity()).areNotificationsEnabled());
        personalization.setChecked(Data.getPersonalizedAds());
        autoStartPlayer.setChecked(Data.getAutoStartPlayer());
        autoStartLastStation.setChecked(Data.getAutoStartLastStation());
        pauseOnBg.setChecked(Data.getPauseOnBG());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_general_terms:
                // Each link row posts OPEN_LINK to MainScreen's handler with the page address as
                // the message object and both int arguments zero, then logs a SELECT_CONTENT event
                // naming the page.
                MainScreen.handler.obtainMessage(Messages.OPEN_LINK, 0, 0, "https://app.stationhub.example/terms.asp").sendToTarget();
                addEvent(Event.SELECT_CONTENT, "article", "terms", "terms");
                break;
            case R.id.settings_general_privacy_policy:
                MainScreen.handler.obtainMessage(Messages.OPEN_LINK, 0, 0, "https://app.stationhub.example/privacy.asp").sendToTarget();
                addEvent(Event.SELECT_CONTENT, "article", "privacy", "privacy");
                break;
            case R.id.settings_general_support:
                MainScreen.handler.obtainMessage(Messages.OPEN_LINK, 0, 0, "https://app.stationhub.example/support.asp").sendToTarget();
                addEvent(Event.SELECT_CONTENT, "article", "support", "support");
                break;
            case R.id.settings_general_about:
                MainScreen.handler.obtainMessage(Messages.OPEN_LINK, 0, 0, "https://app.stationhub.example/about.asp").sendToTarget();
                addEvent(Event.SELECT_CONTENT, "article", "about", "about");
                break;
            case R.id.settings_application_notification_container:
            // The row and the switch share this branch, so a tap on either opens the system
            // notification settings for this package, with the intent built per API level.
            case R.id.settings_application_notification_switch: {
                try {
                    Intent intent = new Intent();
                    Context context = this.getContext();

                    // API 26 and up take the package name under the platform's app-package extra
                    // key.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        //for Android O
                        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // API 21 to 25 read the package name and uid from the app_package and
                        // app_uid extras on the same action.
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", context.getPackageName());
                        intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    } else {
                        // Older releases get the app details screen instead, addressed by a
                        // package: URI built from the package name.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                    }
                    // If building or starting the intent throws, the catch ends the branch and no
                    // event is logged, since addEvent comes after startActivity.
                    startActivity(intent);
                    addEvent("change_notifications", null);
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    /**
     * Counts taps on the version row for the life of this fragment object and never resets. Taps
     * one to five raise clicked to 5, which is not above 5, so the sixth tap and every tap after
     * it show DebuggingDialog.
     */
    View.OnClickListener debuggerListener = new View.OnClickListener() {
        int clicked = 0;

        @Override
        public void onClick(View v) {
            clicked += 1;
            if (clicked > 5) {
                DebuggingDialog
                        .getInstance()
                        .show(Settings.this.getActivity().getSupportFragmentManager(), "Debugging");
            }
        }
    };

    /**
     * Clears the counters, then re-reads them through updateData so the texts and the reset date
     * show the new state.
     */
    View.OnClickListener resetListener = v -> {
        DataUsage.resetUsage();
        updateData();
        addEvent("reset_data", null);
    };

    /**
     * Each switch listener writes its new state to Data immediately and logs one named event;
     * unlike language and theme, nothing waits for onDestroy.
     */
    CompoundButton.OnCheckedChangeListener useMobileDataListener = (buttonView, isChecked) -> {
        Data.setMobileData(isChecked);
        addEvent("change_mobile_data", null);
    };

    CompoundButton.OnCheckedChangeListener personalizationListener = (buttonView, isChecked) -> {
        Data.setPersonalizedAds(isChecked);
        addEvent("change_personalisation", null);
    };

    CompoundButton.OnCheckedChangeListener autoStartPlayerListener = (buttonView, isChecked) -> {
        Data.setAutoStartPlayer(isChecked);
        addEvent("change_player_autostart", null);
    };

    CompoundButton.OnCheckedChangeListener autoStartLastStationListener = (buttonView, isChecked) -> {
        Data.setAutoStartLastStation(isChecked);
        addEvent("change_player_autostart_open_app", null);
    };

    CompoundButton.OnCheckedChangeListener pauseOnBgListener = (buttonView, isChecked) -> {
        Data.setPauseOnBG(isChecked);
        addEvent("change_player_pause_background", null);
    };

    /**
     * Only records the pick in currentLanguage for onDestroy to save. Spinners also report
     * selections set in code, such as those from updateUI, so this event can be logged without a
     * user tap.
     */
    AdapterView.OnItemSelectedListener languageListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            currentLanguage = (Data.Language) languageAdapter.getItem(position).second;
            addEvent("change_language", null);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Works like languageListener but for themes, logging change_background.
     */
    AdapterView.OnItemSelectedListener themeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            currentTheme = (Data.Theme) themeAdapter.getItem(position).second;
            addEvent("change_background", null);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Shows each pair's first element as the label; the second carries the value matched by
     * getSelectionFromItem and read by the spinner listeners.
     */
    class SpinnerAdapter extends ArrayAdapter<Pair<String, Object>> {

        public SpinnerAdapter(Context context, List<Pair<String, Object>> items) {
            super(context, R.layout.spinner_layout_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView textView = v.findViewById(R.id.spinner_item);
            textView.setText(getItem(position).first);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows are built the same way as the closed view, from spinner_layout_item
            // with the pair's label.
            View v = super.getView(position, convertView, parent);
            TextView textView = v.findViewById(R.id.spinner_item);
            textView.setText(getItem(position).first);
            return v;
        }

        /**
         * Linear search by equals on each item's value. With values A, B and C, asking for C
         * returns 2, while a value not in the list, or null, returns 0, the first item.
         */
        public int getSelectionFromItem(Object o) {
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).second.equals(o))
                    return i;
            }
            return 0;
        }
    }

    /**
     * Creates a fresh fragment with no arguments; everything shown is read from Data and
     * DataUsage.
     */
    public static Settings getInstance() {
        return new Settings();
    }
}
