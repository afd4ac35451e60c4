/*
 * Reads and writes ints and booleans in one private SharedPreferences file. Each call looks the
 * file up by its name, and the writes use apply, which updates the in-memory values at once and
 * saves them to disk in the background.
 */
package com.pelmebex.moment.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings (guide shown, sensitivity, remembered tabs), all in one preferences file.
 */
public class PrefUtils {
    private static final String PREFS_NAME = "moment_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
