/*
 * Averages a bitmap's luminance on the CPU, weighting red, green and blue by 299, 587 and 114 per
 * thousand.
 */
package com.meltavex.filter.gpuimage;

import android.graphics.Bitmap;

/** Image measures the filters use. */
public final class GPUImageNativeLibrary {

    private GPUImageNativeLibrary() {
    }

    /** The average luminance of bitmap's pixels, 0 to 255. */
    public static float GetAvgBrightness(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        long sum = 0;
        for (int pixel : pixels) {
            // Pure red adds 255 * 299 = 76245; the long sum holds totals an int would overflow on
            // large bitmaps.
            sum += ((pixel >> 16 & 0xff) * 299 + (pixel >> 8 & 0xff) * 587 + (pixel & 0xff) * 114);
        }
        return sum / 1000f / pixels.length;
    }
}
