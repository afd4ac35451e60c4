package com.meltavex.filter;

/** Draws a texture over the frame through its alpha, with value as opacity. */
public class TextureOverlayFilter extends BlendFilter {

    public TextureOverlayFilter() {
        super(COVER);
    }
}
