package com.meltavex.filter;

/** Darkens the image through a mask texture (white keeps, black hides). */
public class MaskFilter extends BlendFilter {

    public MaskFilter() {
        super(MULTIPLY);
    }
}
