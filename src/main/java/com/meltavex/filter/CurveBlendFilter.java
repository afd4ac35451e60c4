package com.meltavex.filter;

/** A tone curve mixed with the input by value, the curve's strength. */
public class CurveBlendFilter extends CurveFilter {
}
