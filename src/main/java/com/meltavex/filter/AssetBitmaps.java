/*
 * Loads a bitmap from the app's assets by relative path. A missing or unreadable asset becomes an
 * unchecked exception, so callers need not handle IOException.
 */
package com.meltavex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Decodes the library's images in assets, such as "filter/cb_mapb0.png". */
public final class AssetBitmaps {

    private AssetBitmaps() {
    }

    public static Bitmap load(Context context, String path) {
        // The stream is closed even when decoding fails; decodeStream gives null for data it
        // cannot decode.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("no filter asset " + path, e);
        }
    }
}
