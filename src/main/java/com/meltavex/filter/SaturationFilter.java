package com.meltavex.filter;

/** Scales saturation by value: 0 is grey, 1 keeps the image. */
public class SaturationFilter extends ImageFilter {

    public SaturationFilter() {
        this(1f);
    }

    public SaturationFilter(float value) {
        super("gl_FragColor = vec4(saturate(color.rgb, value), color.a);", value);
    }
}
