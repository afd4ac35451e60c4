package com.meltavex.filter;

/** Composite style: overlay map, then vignette. */
public class PerpetuaOverlayFilter extends BlendFilter {

    public PerpetuaOverlayFilter() {
        super(OVERLAY, MULTIPLY);
    }
}
