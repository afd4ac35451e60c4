package com.pelmebex.moment.stickygridheaders;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * Adapter of a StickyGridHeadersGridView: items with the same header id share one header,
 * given by getHeaderView.
 */
public interface StickyHeaderAdapter extends StickyGridHeadersSimpleAdapter {
}
