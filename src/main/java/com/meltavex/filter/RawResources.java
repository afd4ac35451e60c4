package com.meltavex.filter;

import android.content.Context;

import java.io.InputStream;

/** Opens one of the library's raw resources as it is stored. */
public final class RawResources {

    private RawResources() {
    }

    public static InputStream open(Context context, int rawId) {
        return context.getResources().openRawResource(rawId);
    }
}
