package com.meltavex.filter;

/** White where luminance reaches value (0..1), black elsewhere. */
public class ThresholdFilter extends ImageFilter {

    public ThresholdFilter(float threshold) {
        super("gl_FragColor = vec4(vec3(step(value, lum(color.rgb))), color.a);", threshold);
    }
}
