/*
 * Reports the device's primary locale and a language code for it, mapping old ISO codes to current
 * ones and collapsing Chinese into the script tags hans or hant. getLanguage reads the locale
 * through getLocale and may call getCountry, which reads it again.
 */
package com.yh.sdk.common.util;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleUtils {

    private static final String LANGUAGE_HANS = "hans";
    private static final String LANGUAGE_HANT = "hant";
    private static final String LANGUAGE_ZH = "zh";
    private static final String COUNTRY_CN = "CN";


    /**
     * From API 24 the first entry of the configuration's locale list is used; older releases use
     * the single configuration locale, and the JVM default fills in when neither yields one.
     */
    public static Locale getLocale(Context context) {
        Locale locale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            if (!localeList.isEmpty()) {
                locale = localeList.get(0);
            }
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static String getLanguage(Context context) {
        Locale locale = getLocale(context);
        //语言
        String language = locale.getLanguage();
        // Maps legacy codes that Locale may still report to current ones, e.g. iw becomes he.
        language = patchDeviceLanguageCode(language);

        // Chinese is resolved by script first, then by country: zh-Hant-TW returns hant from its
        // script, zh_CN without a script returns hans, and zh_TW or zh_HK without a script return
        // hant.
        if (LANGUAGE_ZH.equalsIgnoreCase(language)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String langScript = locale.getScript().toLowerCase();
                if (LANGUAGE_HANS.equalsIgnoreCase(langScript) || LANGUAGE_HANT.equalsIgnoreCase(langScript)) {
                    return langScript;
                } else {
                    return COUNTRY_CN.equalsIgnoreCase(getCountry(context)) ? LANGUAGE_HANS : LANGUAGE_HANT;
                }
            } else {
                return COUNTRY_CN.equalsIgnoreCase(getCountry(context)) ? LANGUAGE_HANS : LANGUAGE_HANT;
            }
        }
        return language;
    }

    private static String patchDeviceLanguageCode(String language) {
        if (language != null) {
            if (language.equalsIgnoreCase("iw")) return "he";
            if (language.equalsIgnoreCase("in")) return "id";
            if (language.equalsIgnoreCase("ji")) return "yi";
        }
        return language;
    }

    public static String getCountry(Context context) {
        return getLocale(context).getCountry();
    }
}
