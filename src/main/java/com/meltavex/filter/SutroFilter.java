package com.meltavex.filter;

/** Composite style: vignette, metal (soft light), soft light, edge burn, curves map. */
public class SutroFilter extends BlendFilter {

    public SutroFilter() {
        super(MULTIPLY, SOFT_LIGHT, SOFT_LIGHT, MULTIPLY, MAP);
    }
}
