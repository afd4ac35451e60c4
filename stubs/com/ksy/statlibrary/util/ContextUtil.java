// Stand-in for the KSY statistics library's context holder (the library can't be had).
// Nothing in the app hands it a Context, so it finds the running Application itself.
package com.ksy.statlibrary.util;

import android.content.Context;

public class ContextUtil {
    /** The application context of the running process, or null before the Application exists. */
    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : ((Context) app).getApplicationContext();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
