package com.meltavex.filter;

/** The finishing pass: sharpens, adding value times the difference from the four neighbours. */
public class FinishFilter extends ImageFilter {

    public FinishFilter() {
        super("vec3 around = (at(inputImageTexture, vec2(-1.0, 0.0)).rgb + at(inputImageTexture, vec2(1.0, 0.0)).rgb\n"
                + "    + at(inputImageTexture, vec2(0.0, -1.0)).rgb + at(inputImageTexture, vec2(0.0, 1.0)).rgb) / 4.0;\n"
                + "gl_FragColor = vec4(color.rgb + (color.rgb - around) * value, color.a);", 0f);
    }
}
