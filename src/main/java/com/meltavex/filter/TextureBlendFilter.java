package com.meltavex.filter;

/** Soft-light blend with a texture stretched over the frame, mixed with the input by value. */
public class TextureBlendFilter extends BlendFilter {

    public TextureBlendFilter() {
        this((byte) 0);
    }

    public TextureBlendFilter(byte unused) {
        super(SOFT_LIGHT);
    }
}
