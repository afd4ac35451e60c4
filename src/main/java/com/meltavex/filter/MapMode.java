package com.meltavex.filter;

/** How ColorMapFilter weighs its map: FIXED applies it in full, whatever the filter's value. */
public enum MapMode {
    FIXED
}
