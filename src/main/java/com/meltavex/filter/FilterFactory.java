/*
 * Builds filters by reflection. Each path first gets its bitmaps, decoding a drawable resource or
 * loading named assets in order, then with() makes the class through its public no-argument
 * constructor and hands it those bitmaps. The overloads taking a float set the value after that,
 * so it overrides the constructor's default.
 */
package com.meltavex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Makes a filter of a class, through its public no-argument constructor, and gives it its
 * bitmaps (drawables, or assets such as "filter/x.png", in order) and its value.
 */
public final class FilterFactory {

    private FilterFactory() {
    }

    public static ImageFilter create(Context context, Class<? extends ImageFilter> type,
            int drawableId) {
        // One decoded drawable becomes a one-element bitmap array, which ends up as
        // inputImageTexture2 when no second input is set.
        return with(type, BitmapFactory.decodeResource(context.getResources(), drawableId));
    }

    public static ImageFilter create(Context context, Class<? extends ImageFilter> type,
            int drawableId, float value) {
        // The drawable goes through the overload above first; the value is set only once the
        // filter and its bitmap exist.
        ImageFilter filter = create(context, type, drawableId);
        filter.setValue(value);
        return filter;
    }

    public static ImageFilter createOverlay(Context context, Class<? extends ImageFilter> type,
            int drawableId) {
        return create(context, type, drawableId);
    }

    public static ImageFilter createOverlay(Context context, Class<? extends ImageFilter> type,
            String asset) {
        // A lone String matches the String... overload, since no other overload takes a single
        // String, so the asset ends up in a one-element array.
        return create(context, type, asset);
    }

    public static ImageFilter createGradient(Context context, Class<? extends ImageFilter> type,
            String asset) {
        return create(context, type, asset);
    }

    public static ImageFilter create(Context context, Class<? extends ImageFilter> type,
            String asset, float value) {
        // Goes through the varargs overload with one asset, then replaces the value that the
        // constructor chose.
        ImageFilter filter = create(context, type, asset);
        filter.setValue(value);
        return filter;
    }

    public static ImageFilter create(Context context, Class<? extends ImageFilter> type,
            String... assets) {
        Bitmap[] bitmaps = new Bitmap[assets.length];
        // Assets load in argument order, which is also the order of texture units 1, 2, … when the
        // filter has no second input.
        for (int i = 0; i < assets.length; i++) {
            bitmaps[i] = AssetBitmaps.load(context, assets[i]);
        }
        return with(type, bitmaps);
    }

    private static ImageFilter with(Class<? extends ImageFilter> type, Bitmap... bitmaps) {
        try {
            // getConstructor finds only a public no-argument constructor, so classes such as
            // HueRotateFilter(float) or FirstStageFilter(int, int) fail here.
            ImageFilter filter = type.getConstructor().newInstance();
            filter.setBitmaps(bitmaps);
            return filter;
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown by the constructor, is
            // rethrown unchecked with the original kept as the cause.
            throw new IllegalArgumentException(type.getName() + " has no public no-argument constructor", e);
        }
    }
}
