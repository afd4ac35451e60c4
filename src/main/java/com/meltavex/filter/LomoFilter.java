package com.meltavex.filter;

/** Composite style: colour map, then vignette. */
public class LomoFilter extends BlendFilter {

    public LomoFilter() {
        super(MAP, MULTIPLY);
    }
}
