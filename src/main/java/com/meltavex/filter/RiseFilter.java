package com.meltavex.filter;

/** Composite style: blackboard (soft light), overlay map, colour map. */
public class RiseFilter extends BlendFilter {

    public RiseFilter() {
        super(SOFT_LIGHT, OVERLAY, MAP);
    }
}
