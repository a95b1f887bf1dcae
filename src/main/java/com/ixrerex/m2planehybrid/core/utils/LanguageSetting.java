/*
 * Keeps the app's chosen language as a process-wide singleton, which must be created with init
 * before get is called. The language code is stored in default SharedPreferences under KEY.
 * getLanguage reads that stored code. When none is stored, it uses the device language if
 * R.array.language_values lists it, and US English otherwise. getLocale turns the code into a
 * Locale for formatting, and refreshLanguage pushes it into the Context's resource configuration.
 */
package com.ixrerex.m2planehybrid.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.ixrerex.m2planehybrid.R;

import java.util.Locale;

public class LanguageSetting {
    public static final String KEY = "language";
    private static LanguageSetting instance;
    private Context context;
    private Locale defaultLocale;
    private String defaultLanguage;

    private LanguageSetting(Context context) {
        //Keep the default locale of the phone
        this.defaultLocale = Locale.getDefault();
        this.defaultLanguage = defaultLocale.getLanguage();
        this.context = context;

        if(!isDefaultLanguageInLanguageList()) {
            //Defaulting to US English
            this.defaultLocale = Locale.US;
            this.defaultLanguage = defaultLocale.getLanguage();
        }
    }

    /**
     * Only the first call creates the instance, and the Context from that call is kept. Later
     * calls do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new LanguageSetting(context);
        }
    }

    public static LanguageSetting get() {
        if (instance == null) {
            throw new IllegalStateException("language setting not initialized yet");
        }

        return instance;
    }

    private boolean isDefaultLanguageInLanguageList(){
        // Entries are compared against the bare language code, such as "en", not a full locale
        // tag.
        String[] languageValues = context.getResources().getStringArray(R.array.language_values);
        for(String language: languageValues ) {
            if(language.equals(defaultLocale.getLanguage())){
                return true;
            }
        }

        return false;
    }

    public boolean isSelectedLanguageSupportedByPhone(String language) {
        for (Locale locale : Locale.getAvailableLocales()) {
            if (language.equals(locale.getLanguage())) {
                return true;
            }
        }

        return false;
    }

    public void saveLanguage(String languageToLoad) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = pref.edit();

        // commit writes synchronously. The new value takes effect in resources only after
        // refreshLanguage runs.
        editor.putString(KEY, languageToLoad).commit();
    }

    public void refreshLanguage() {
        String language = getLanguage();
        Resources resources = context.getResources();
        // The configuration is updated only when the current resource language differs, so
        // repeated calls with the same language do no work.
        if (!resources.getConfiguration().locale.getLanguage().equals(language)) {
            Configuration config = getUpdatedLocaleConfig(language);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public Locale getLocale() {
        return getLocale(getLanguage());
    }

    private Configuration getUpdatedLocaleConfig(String language){
        Configuration config = new Configuration();
        config.locale = getLocale(language);
        return config;
    }

    public Locale getLocale(String language) {
        // Builds a Locale with a language only and no country.
        Locale locale = new Locale(language);
        // Each call resets the JVM default locale to the device locale captured at construction,
        // or to US English if the fallback was taken.
        Locale.setDefault(defaultLocale);

        return locale;
    }

    public String getLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(KEY, defaultLanguage);
    }
}
