package com.meltavex.filter;

/**
 * Maps each channel through a 256 x 1 colour map, by value percent (negative moves away from the
 * map), or in full in MapMode.FIXED.
 */
public class ColorMapFilter extends BlendFilter {

    private MapMode mode;

    public ColorMapFilter() {
        super(MAP);
        value = 0f;
    }

    public void setMode(MapMode mode) {
        this.mode = mode;
    }

    @Override
    public void onDraw() {
        setFloats("value", mode == MapMode.FIXED ? 1f : value / 100f);
    }
}
