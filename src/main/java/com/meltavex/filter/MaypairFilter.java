package com.meltavex.filter;

/** Composite style: glow field (screen), overlay map, colour overlay, colour gradient (soft light). */
public class MaypairFilter extends BlendFilter {

    public MaypairFilter() {
        super(SCREEN, OVERLAY, OVERLAY, GRADIENT_LIGHT);
    }
}
