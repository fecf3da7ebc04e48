/*
 * A base activity that applies the stored theme and language to each screen, registers itself with
 * the Core application on start, and forwards analytics events to Core. attachBaseContext runs
 * before onCreate, so the locale is in place before setTheme and any layout inflation.
 */
package ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Map;

import main.Core;
import main.Data;
import main.analytics.Event;
import main.analytics.Param;

public class EvtabexActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that views built afterwards use the
        // chosen style.
        setTheme(Data.getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((Core) getApplication()).setActivityContext(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(changeLocale(newBase));
    }

    /**
     * Maps the stored language ordinal to a locale: English to en, Greek to el, and any other
     * value to the default locale's language. It also sets the process-wide default locale.
     */
    Context changeLocale(Context context) {
        Locale locale;
        if (Data.getLanguage() == Data.Language.English.ordinal())
            locale = new Locale("en");
        else if (Data.getLanguage() == Data.Language.Greek.ordinal())
            locale = new Locale("el");
        else
            locale = new Locale(Locale.getDefault().getLanguage());

        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());

        // On API 17 and above a new configured context is returned. Older versions change the
        // shared Resources in place and keep the given context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

    /**
     * Each addEvent overload passes the call through to Core and drops any Exception, so an
     * analytics failure does not reach the caller.
     */
    public void addEvent(Event event, String contentType, String itemId, String itemName) {
        try {
            ((Core)getApplication()).addEvent(event, contentType, itemId, itemName);
        }
        catch (Exception ignore) {}
    }

    public void addEvent(Event event, Map<Param, String> values) {
        try {
            ((Core)getApplication()).addEvent(event, values);
        }
        catch (Exception ignore) {}
    }

    public void addEvent(String name, Map<Param, String> values) {
        try {
            ((Core)getApplication()).addEvent(name, values);
        }
        catch (Exception ignore) {}
    }
}
