package com.meltavex.filter;

/**
 * A style set by its parameter table: sharpens by 4 times the table's green and scales saturation
 * by 2 times its blue.
 */
public class ParameterArrayFilter extends SizedFilter {

    public ParameterArrayFilter(int width, int height) {
        super("", "vec4 parameters = texture2D(inputImageTexture2, vec2(0.5));\n"
                + "vec3 around = (at(inputImageTexture, vec2(-1.0, 0.0)).rgb + at(inputImageTexture, vec2(1.0, 0.0)).rgb\n"
                + "    + at(inputImageTexture, vec2(0.0, -1.0)).rgb + at(inputImageTexture, vec2(0.0, 1.0)).rgb) / 4.0;\n"
                + "vec3 c = color.rgb + (color.rgb - around) * parameters.g * 4.0;\n"
                + "gl_FragColor = vec4(saturate(c, parameters.b * 2.0), color.a);", width, height);
    }
}
