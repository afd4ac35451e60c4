package com.meltavex.filter;

/**
 * The switch maps of FilterChainBuilder: the branch for each filter type and each beauty mode,
 * indexed by type - 1 or mode - 1. 0 takes the default branch.
 */
final class FilterSwitchTable {

    /** Type k (FilterType's constant k - 1) takes style branch k. */
    static final int[] filterCases = new int[FilterType.values().length];

    /** Modes 1 to 15 take the beauty branch of their number; BeautyState.NONE takes none. */
    static final int[] beautyCases = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0};

    static {
        for (int i = 0; i < filterCases.length; i++) {
            filterCases[i] = i + 1;
        }
    }

    private FilterSwitchTable() {
    }
}
