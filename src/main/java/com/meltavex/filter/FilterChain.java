package com.meltavex.filter;

import android.graphics.Bitmap;

/** A built chain of filters, as FilterChainBuilder hands it out. */
public interface FilterChain {

    /** Runs the chain over input with a GL context current; returns a new bitmap of its size. */
    Bitmap render(Bitmap input);
}
