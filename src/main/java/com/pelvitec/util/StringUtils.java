package com.pelvitec.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** String helpers: localised resources, hex decoding, emptiness. */
public class StringUtils {

    /** The string resource as it reads in the given locale, whatever the device's locale is. */
    public static String getLocaleStringResource(Locale locale, int resId, Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /** Hex digits, two a byte, to bytes. */
    public static byte[] fromHexString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
