package com.meltavex.filter;

/** Maps each channel through a 256 x 1 colour map. */
public class MapLookupFilter extends BlendFilter {

    public MapLookupFilter() {
        super(MAP);
    }
}
