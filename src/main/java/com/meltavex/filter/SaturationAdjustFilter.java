package com.meltavex.filter;

/** Adds value to saturation: -1 is grey, 0 keeps the image. */
public class SaturationAdjustFilter extends ImageFilter {

    public SaturationAdjustFilter() {
        this(0f);
    }

    public SaturationAdjustFilter(float value) {
        super("gl_FragColor = vec4(saturate(color.rgb, 1.0 + value), color.a);", value);
    }
}
