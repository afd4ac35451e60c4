package com.meltavex.filter;

/**
 * Changes saturation by value percent, weighed for each pixel by its table's entry for the pixel's
 * own saturation (a 256 x 1 row), so that dull colours move more than vivid ones.
 */
public class NaturalSaturationFilter extends ImageFilter {

    public NaturalSaturationFilter(int percent) {
        super("float own = max(color.r, max(color.g, color.b)) - min(color.r, min(color.g, color.b));\n"
                + "float weight = row(inputImageTexture2, own).r;\n"
                + "gl_FragColor = vec4(saturate(color.rgb, 1.0 + value / 100.0 * weight), color.a);", percent);
    }
}
