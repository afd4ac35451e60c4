package com.meltavex.filter;

/** A single-pass style whose name tells nothing of its effect and which takes no settings: it passes through. */
public class BasicStyleFilter extends ImageFilter {
}
