package com.meltavex.filter;

/** Composite style: background (soft light), overlay map, colour map. */
public class HudsonFilter extends BlendFilter {

    public HudsonFilter() {
        super(SOFT_LIGHT, OVERLAY, MAP);
    }
}
