package com.pelmebex.moment.util;

import android.util.Log;

/** Debug output of the app, to the Android log. */
public class DebugLog {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
