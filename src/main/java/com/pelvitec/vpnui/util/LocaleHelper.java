/*
 * Tracks the app's current UI locale, limited to six supported languages held as indexes 0 to 5,
 * and tells registered listeners, the notification helper and Instabug when it changes. The lazily
 * built singleton takes its starting language from preferences, first saving the system language
 * there unless the user has overridden it. System configuration changes arrive through
 * updateLocale, which maps the system locale to a supported one and calls changeLocale only when
 * the language differs. changeLocale(int) serves an explicit choice. Both overloads mark the
 * language as overridden, store the index, set the static current locale and notify.
 */
package com.pelvitec.vpnui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.instabug.library.Instabug;
import com.pelvitec.client.core.Z7Shared;
import com.pelvitec.conf.CommonPreferenceProvider;
import com.pelvitec.util.AnalyticsLogger;
import com.pelvitec.util.Logger;
import com.pelvitec.util.NotificationHelper;
import com.pelvitec.vpnui.preference.UIPreferenceProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper for changing locale in service and other places and notifying
 * about that event.
 */

public class LocaleHelper {


    /**
     * Called by notifyListeners with the new locale after each locale change.
     */
    public interface OnLocalChangedListener {
        void onLocaleChanged(Locale newLocale);
    }

    /**
     * Runs once, on the first getInstance. Without a user override the stored language is
     * refreshed from the system locales, so the app follows the system until the user picks a
     * language.
     */
    private LocaleHelper() {
        if (!CommonPreferenceProvider.getInstance().isLanguageOverride()) {
            CommonPreferenceProvider.getInstance().setLanguage(getSystemLanguageIndex(Z7Shared.context));
        }
        currentLocale = com.pelvitec.util.Utils.localeFromInt(CommonPreferenceProvider.getInstance().getLanguage());
        NotificationHelper.getInstance().updateLocale(currentLocale, Z7Shared.context);
    }
    private static final Logger logger = Logger.getLogger(LocaleHelper.class);

    public final static Locale ENGLISH_LOCALE = Locale.ENGLISH;
    public final static Locale RUSSIAN_LOCALE = new Locale("ru");
    public final static Locale SPANISH_LOCALE = new Locale("es");
    public final static Locale ARABIC_LOCALE = new Locale("ar");
    public final static Locale FRENCH_LOCALE = Locale.FRENCH;
    public final static Locale CHINA_LOCALE = Locale.SIMPLIFIED_CHINESE;

    /**
     * Static and shared; listeners are called in registration order and stay until removeListener.
     */
    private static List<OnLocalChangedListener> listeners = new ArrayList<OnLocalChangedListener>();
    /**
     * Static current locale, written by the constructor, updateLocale and both changeLocale
     * overloads.
     */
    private static Locale currentLocale;

    private static LocaleHelper instance;

    public static LocaleHelper getInstance() {
        if (instance == null) {
            instance = new LocaleHelper();
        }
        return instance;
    }

    public Locale getLocale() {
        return currentLocale;
    }

    /**
     * Returns the index of the first supported system locale, scanning the list in priority order
     * on API 24 and up, or the single configuration locale before that. Falls back to 0, English,
     * when none match. Example: list [de, fr] gives -1 for de, then 4 for fr. On older versions it
     * also sets currentLocale, which the constructor then overwrites.
     */
    private int getSystemLanguageIndex(Context context) {
        int index = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = context.getResources().getConfiguration().getLocales();
            for (int i = 0; i < locales.size(); i++) {
                index = getLanguageIndex(locales.get(i));
                if (index != -1) {
                    return index;
                }
            }
        } else {
            currentLocale = context.getResources().getConfiguration().locale;
            index = getLanguageIndex(currentLocale);
            if (index != -1) {
                return index;
            }
        }
        return 0;
    }

    /**
     * Maps the new configuration the same way, resetting to 0 after each unsupported entry so an
     * all-unsupported list ends at English. If currentLocale is still null it is only set, with no
     * notification. Otherwise only language codes are compared, so en-US and en-GB both give index
     * 0 and trigger nothing.
     */
    public void updateLocale(Configuration configuration) {
        int systemIndex = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = configuration.getLocales();
            for (int i = 0; i < locales.size(); i++) {
                systemIndex = getLanguageIndex(locales.get(i));
                if (systemIndex != -1) {
                    break;
                }
                systemIndex = 0;
            }
        } else {
            systemIndex= getLanguageIndex(configuration.locale);
            if (systemIndex == -1) {
                systemIndex = 0;
            }
        }
        Locale locale = com.pelvitec.util.Utils.localeFromInt(systemIndex);
        if (currentLocale == null) {
            currentLocale = locale;
        } else if (!currentLocale.getLanguage().equals(locale.getLanguage())) {
            changeLocale(locale);
        }
    }

    /**
     * Compares language codes only, ignoring region and script, so zh-TW also maps to 5;
     * unsupported languages return -1.
     */
    private int getLanguageIndex(Locale locale) {
        if (locale.getLanguage().equals(ENGLISH_LOCALE.getLanguage())) {
            return 0;
        } else if (locale.getLanguage().equals(RUSSIAN_LOCALE.getLanguage())) {
            return 1;
        } else if (locale.getLanguage().equals(SPANISH_LOCALE.getLanguage())) {
            return 2;
        } else if (locale.getLanguage().equals(ARABIC_LOCALE.getLanguage())) {
            return 3;
        } else if (locale.getLanguage().equals(FRENCH_LOCALE.getLanguage())) {
            return 4;
        } else if (locale.getLanguage().equals(CHINA_LOCALE.getLanguage())) {
            return 5;
        } else {
            return -1;
        }
    }

    /**
     * Explicit choice by index: writes the override and language to CommonPreferenceProvider, then
     * notifies and logs analytics with the chosen locale and the system locale string.
     */
    public void changeLocale(int lang) {
        CommonPreferenceProvider.getInstance().setLanguageOverride(true);
        CommonPreferenceProvider.getInstance().setLanguage(lang);
        currentLocale = com.pelvitec.util.Utils.localeFromInt(lang);
        notifyListeners(currentLocale);
        AnalyticsLogger.logLanguageSettings(getLocale().toString(), getDefaultLocaleString());
        logger.info("Language changed: currentLocale: " + currentLocale + ", defaultLocale: " + getDefaultLocaleString());
    }

    /**
     * Locale overload used by updateLocale; unlike the index overload it stores the override and
     * index in UIPreferenceProvider. The parameter shadows the static field, hence the
     * class-qualified assignment.
     */
    public void changeLocale(Locale currentLocale) {
        UIPreferenceProvider.getInstance().setLanguageOverride(true);
        UIPreferenceProvider.getInstance().setLanguage(getLanguageIndex(currentLocale));
        LocaleHelper.currentLocale = currentLocale;
        notifyListeners(currentLocale);
        AnalyticsLogger.logLanguageSettings(getLocale().toString(), getDefaultLocaleString());
        logger.info("Language changed: currentLocale: " + currentLocale + ", defaultLocale: " + getDefaultLocaleString());
    }

    /**
     * Order: listeners first, then the notification helper, then Instabug.
     */
    public void notifyListeners(Locale locale) {
        for (OnLocalChangedListener listener : listeners) {
            listener.onLocaleChanged(locale);
        }
        NotificationHelper.getInstance().updateLocale(locale, Z7Shared.context);
        syncInstabugLocale(locale);
    }

    /**
     * Sets Instabug's locale only when Instabug's current locale differs from the system default
     * returned by getDefaultLocale.
     */
    private void syncInstabugLocale(Locale locale) {
        if (!Instabug.getLocale(Z7Shared.context).equals(LocaleHelper.this.getDefaultLocale())) {
            Instabug.setLocale(locale);
        }
    }

    /**
     * Reads the system-wide Resources, not the app's, so the result is the device locale even when
     * the app shows another language; on API 24 and up it is the first entry of the list.
     */
    public Locale getDefaultLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Resources.getSystem().getConfiguration().locale;
        } else {
            return Resources.getSystem().getConfiguration().locale;
        }
    }

    /**
     * On API 24 and up returns all system locales as comma-separated language tags; from API 21
     * the single locale's tag, such as en-US; before that Locale.toString, such as en_US.
     */
    public String getDefaultLocaleString() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Resources.getSystem().getConfiguration().getLocales().toLanguageTags();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Resources.getSystem().getConfiguration().locale.toLanguageTag();
        } else {
            return Resources.getSystem().getConfiguration().locale.toString();
        }
    }

    public void addListener(OnLocalChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnLocalChangedListener listener) {
        listeners.remove(listener);
    }
}
