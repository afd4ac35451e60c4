package com.meltavex.filter;

/** Draws a decoration (a frame with a clear middle) over the image. */
public class DecorationFilter extends BlendFilter {

    public DecorationFilter() {
        super(COVER);
    }
}
