package com.meltavex.filter;

/** Overlay blend with a texture stretched over the frame. */
public class OverlayFilter extends BlendFilter {

    public OverlayFilter() {
        super(OVERLAY);
    }
}
