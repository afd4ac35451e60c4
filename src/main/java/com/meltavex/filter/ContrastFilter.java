package com.meltavex.filter;

/** Scales each channel's distance from mid grey by value. */
public class ContrastFilter extends ImageFilter {

    public ContrastFilter() {
        this(1f);
    }

    public ContrastFilter(float value) {
        super("gl_FragColor = vec4((color.rgb - 0.5) * value + 0.5, color.a);", value);
    }
}
