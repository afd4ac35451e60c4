package com.meltavex.filter;

/** Raises each channel to the power value. */
public class GammaFilter extends ImageFilter {

    public GammaFilter() {
        this(1f);
    }

    public GammaFilter(float value) {
        super("gl_FragColor = vec4(pow(color.rgb, vec3(value)), color.a);", value);
    }
}
