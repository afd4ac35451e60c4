package com.meltavex.filter;

/** The base pass of the styles that add their curves after it; with no settings it passes through. */
public class DefaultEffectFilter extends ImageFilter {
}
