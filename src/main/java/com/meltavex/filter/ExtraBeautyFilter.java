package com.meltavex.filter;

/** A further beauty pass: in mode 1 it smooths the skin again, lighter; mode 0 passes through. */
public class ExtraBeautyFilter extends SkinFilter {

    public ExtraBeautyFilter() {
        super("", "gl_FragColor = vec4(mix(color.rgb, smoothed, strength * 0.5 * step(0.5, mode)), color.a);");
    }
}
