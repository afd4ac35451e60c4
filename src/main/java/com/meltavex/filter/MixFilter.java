package com.meltavex.filter;

/**
 * Mixes its input with inputImageTexture2 (the second input's output, or its bitmap) by value,
 * half and half by default.
 */
public class MixFilter extends ImageFilter {

    public MixFilter() {
        super("gl_FragColor = vec4(mix(color.rgb, texture2D(inputImageTexture2, textureCoordinate).rgb, value), color.a);",
                0.5f);
    }
}
