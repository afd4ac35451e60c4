package com.meltavex.filter;

/** Smooths the skin over the whole frame, then lightens it through its bitmap, a 256 x 1 map. */
public class BeautyBitmapFilter extends SkinFilter {

    public BeautyBitmapFilter() {
        super("", "vec3 c = mix(color.rgb, smoothed, strength);\n"
                + "gl_FragColor = vec4(mix(c, lookup(inputImageTexture2, c), strength), color.a);");
    }
}
