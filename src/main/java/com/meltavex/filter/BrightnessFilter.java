/*
 * Shifts brightness by adding value to each channel; for example, 0.1 turns 0.5 into 0.6.
 */
package com.meltavex.filter;

/** Adds value to each channel. */
public class BrightnessFilter extends ImageFilter {

    public BrightnessFilter() {
        // A value of 0 leaves the image unchanged.
        this(0f);
    }

    public BrightnessFilter(float value) {
        super("gl_FragColor = vec4(color.rgb + value, color.a);", value);
    }
}
