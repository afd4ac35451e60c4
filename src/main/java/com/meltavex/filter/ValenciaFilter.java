package com.meltavex.filter;

/** Composite style: colour map, then gradient (soft light). */
public class ValenciaFilter extends BlendFilter {

    public ValenciaFilter() {
        super(MAP, GRADIENT_LIGHT);
    }
}
