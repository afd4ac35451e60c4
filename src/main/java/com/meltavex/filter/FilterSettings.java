/*
 * Opens the library's private SharedPreferences file "com.meltavex.filter"; FacePreferences reads
 * the same file.
 */
package com.meltavex.filter;

import android.content.Context;
import android.content.SharedPreferences;

/** The filter library's stored settings. */
public class FilterSettings {

    public final SharedPreferences preferences;

    public FilterSettings(Context context) {
        preferences = context.getSharedPreferences("com.meltavex.filter", Context.MODE_PRIVATE);
    }
}
