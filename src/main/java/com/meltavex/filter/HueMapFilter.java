package com.meltavex.filter;

/** Turns the image grey, each pixel's luminance weighed by its hue's entry in a 256 x 1 map. */
public class HueMapFilter extends BlendFilter {

    public HueMapFilter() {
        super(HUE_MAP);
    }
}
