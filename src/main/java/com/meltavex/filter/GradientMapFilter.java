package com.meltavex.filter;

/** Maps luminance to the colour of a 256 x 1 gradient, mixed with the input by value. */
public class GradientMapFilter extends BlendFilter {

    public GradientMapFilter() {
        super(GRADIENT);
    }
}
