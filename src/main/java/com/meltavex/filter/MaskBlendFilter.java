package com.meltavex.filter;

/** Blends its first input half and half with its second, a masked copy. */
public class MaskBlendFilter extends MixFilter {
}
