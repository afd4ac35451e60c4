package com.meltavex.filter;

/** Composite style: edge burn, colour map, gradient (soft light), soft light, metal (soft light). */
public class HefeFilter extends BlendFilter {

    public HefeFilter() {
        super(MULTIPLY, MAP, GRADIENT_LIGHT, SOFT_LIGHT, SOFT_LIGHT);
    }
}
