package com.meltavex.filter;

/** Composite style: curves map, overlay map, vignette, blowout (screen), colour map. */
public class EarlybirdFilter extends BlendFilter {

    public EarlybirdFilter() {
        super(MAP, OVERLAY, MULTIPLY, SCREEN, MAP);
    }
}
