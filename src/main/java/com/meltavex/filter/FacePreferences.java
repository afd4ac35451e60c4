package com.meltavex.filter;

import android.content.Context;

/**
 * The face data stored among the library's settings: "face_data" (x, y, width, height in 0..1,
 * comma-separated) and "hat" (an int as a string).
 */
public class FacePreferences extends FilterSettings {

    public FacePreferences(Context context) {
        super(context);
    }
}
