package com.meltavex.filter;

/**
 * Works the input's colour c through its bitmaps, one operation per bitmap in order, then mixes
 * the result with the input by value (1 by default). Maps and gradients are 256 x 1 rows; the
 * other bitmaps are stretched over the frame.
 */
class BlendFilter extends ImageFilter {

    /** Each channel through the map's row of the same channel. */
    static final String MAP = "c = lookup($, c);";
    /** Luminance through the gradient's row. */
    static final String GRADIENT = "c = row($, lum(c)).rgb;";
    /** Soft light with the gradient's colour for the pixel's luminance. */
    static final String GRADIENT_LIGHT = "c = softLight(c, row($, lum(c)).rgb);";
    /** Luminance weighed by the row's red for the pixel's hue (0.5 keeps it). */
    static final String HUE_MAP = "c = vec3(lum(c) * 2.0 * row($, hue(c)).r);";
    static final String OVERLAY = "c = overlay(c, texture2D($, textureCoordinate).rgb);";
    static final String SOFT_LIGHT = "c = softLight(c, texture2D($, textureCoordinate).rgb);";
    static final String SCREEN = "c = screen(c, texture2D($, textureCoordinate).rgb);";
    static final String MULTIPLY = "c *= texture2D($, textureCoordinate).rgb;";
    /** The bitmap drawn over the image through its alpha. */
    static final String COVER = "c = c * (1.0 - texture2D($, textureCoordinate).a)"
            + " + texture2D($, textureCoordinate).rgb;";

    BlendFilter(String... operations) {
        super(main(operations), 1f);
    }

    private static String main(String... operations) {
        StringBuilder main = new StringBuilder("vec3 c = color.rgb;\n");
        for (int i = 0; i < operations.length; i++) {
            main.append(operations[i].replace("$", "inputImageTexture" + (i + 2))).append('\n');
        }
        return main.append("gl_FragColor = vec4(mix(color.rgb, clamp(c, 0.0, 1.0), value), color.a);")
                .toString();
    }
}
