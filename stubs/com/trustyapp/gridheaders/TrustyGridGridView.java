/*
 * Stand-in for the unpublished com.trustyapp.gridheaders.TrustyGridGridView: a grid with section
 * headers. It hands on to the served com.tonicartos:stickygridheaders:1.0.1, whose
 * StickyGridHeadersGridView has the API the code uses (the three constructors, public onScroll and
 * onScrollStateChanged, setAreHeadersSticky).
 */
package com.trustyapp.gridheaders;

import android.content.Context;
import android.util.AttributeSet;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class TrustyGridGridView extends StickyGridHeadersGridView {

    public TrustyGridGridView(Context context) {
        super(context);
    }

    public TrustyGridGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrustyGridGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
