/*
 * Decodes encoded image bytes into a bitmap and enlarges it to fit a display size, keeping the
 * most recent decoded and scaled bitmaps in static fields. decode calls scale, and scale recycles
 * its input whenever it produces a new bitmap, so a bitmap passed in must not be used afterwards.
 * release recycles whatever the static fields still hold, drops this instance's cache and asks for
 * garbage collection. Because the fields are static, release also recycles the bitmap last
 * returned to any caller.
 */
package com.pelmebex.moment.camera.control2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapUtil {

    private static Bitmap decodedBitmap = null;

    static Bitmap scaledBitmap = null;

    SoftReference cache = null;

    //扩大或缩小bitmap
    public static Bitmap scale(Bitmap bitmap, float dispWidth, float dispHeight) {
        float scale = 1.0F;
        // Scaling only enlarges: it applies when the bitmap is smaller than the display in both
        // width and height, otherwise scale stays 1. The side that limits the fit sets the factor;
        // for 320x240 into 1280x720, 240*1280 exceeds 320*720, so scale is 720/240 = 3, giving
        // 960x720.
        if (!(bitmap.getWidth() >= dispWidth) && !(bitmap.getHeight() >= dispHeight)) {
            if (bitmap.getHeight() * dispWidth > bitmap.getWidth() * dispHeight) {
                scale = dispHeight / bitmap.getHeight();
            } else if (bitmap.getHeight() * dispWidth <= bitmap.getWidth() * dispHeight) {
                scale = dispWidth / bitmap.getWidth();
            }
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e("tigertiger", "OutOfMemoryError");
            // The frame is kept at its own size.
            scaledBitmap = bitmap;
        }
        // createBitmap may hand back the source itself when no scaling is applied
        if (scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    public static Bitmap decode(byte[] buf, int offset, int length, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        InputStream inputStream = new ByteArrayInputStream(buf, offset, length);
        decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Data that does not decode gives null, as callers expect.
        if (decodedBitmap == null) {
            return null;
        }
        // width and height are the display size that scale fits the image to.
        return scale(decodedBitmap, width, height);
    }

    public void release() {
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }
        if (cache != null) {
            cache.clear();
            cache = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }

        System.gc();
    }

}
