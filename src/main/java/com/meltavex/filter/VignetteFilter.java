package com.meltavex.filter;

/** Darkens the edges through a vignette map stretched over the frame. */
public class VignetteFilter extends BlendFilter {

    public VignetteFilter() {
        super(MULTIPLY);
    }
}
