package com.meltavex.filter;

/** Warms (positive value) or cools the colour: at 100, red up and blue down by a tenth. */
public class WarmthFilter extends ImageFilter {

    public WarmthFilter(float warmth) {
        super("gl_FragColor = vec4(color.rgb + vec3(0.1, 0.0, -0.1) * value / 100.0, color.a);",
                warmth);
    }
}
