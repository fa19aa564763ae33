/*
 * Reads and writes single strings and booleans in a private SharedPreferences file chosen per
 * call, returning the given default when the key is absent.
 */
package com.fenmetix.libsupersdk.util;

import android.content.Context;

/**
 * Values kept in the named preferences file.
 */
public class SharedPrefsUtil {
    public static String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply() writes to disk in the background, so later reads see the value at once even
        // though the file may not hold it yet.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
