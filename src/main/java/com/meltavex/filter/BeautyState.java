package com.meltavex.filter;

import android.content.Context;

/** The beauty settings FilterChainBuilder reads when it appends the beauty filters to a chain. */
public final class BeautyState {

    /** The mode that adds no beauty filter. Nothing in the app picks another yet. */
    public static final int NONE = 16;

    private static final BeautyState INSTANCE = new BeautyState();

    /** Set while the beauty filters are to be rebuilt. */
    public boolean dirty;
    /** Adds a pass-through and an ExtraBeautyFilter to the beauty filters. */
    public boolean extraPass;
    /** The face as x, y, width and height in 0..1, filled from the stored face data. */
    public final float[] faceRect = new float[4];
    public Context context;
    private int beautyMode = NONE;

    private BeautyState() {
    }

    public static BeautyState getInstance() {
        return INSTANCE;
    }

    /** Back to no beauty filters, no extra pass and no face. */
    public void reset() {
        beautyMode = NONE;
        extraPass = false;
        java.util.Arrays.fill(faceRect, 0f);
    }

    /** Marks the beauty filters to be rebuilt for the next chain. */
    public void prepare() {
        dirty = true;
    }

    /** 1-based, an index into FilterSwitchTable.beautyCases. */
    public int getBeautyMode() {
        return beautyMode;
    }
}
