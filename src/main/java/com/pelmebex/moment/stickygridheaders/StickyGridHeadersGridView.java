package com.pelmebex.moment.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Grid with a header above each group of items, the current group's header sticking to the top.
 * The served StickyGridHeaders library does the work; item clicks report the data position.
 */
public class StickyGridHeadersGridView extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView {
    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
