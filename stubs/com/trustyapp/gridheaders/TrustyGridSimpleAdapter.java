/*
 * Stand-in for the unpublished com.trustyapp.gridheaders.TrustyGridSimpleAdapter: an adapter whose
 * items name their header (getHeaderId, getHeaderView). It is the served
 * com.tonicartos:stickygridheaders:1.0.1 StickyGridHeadersSimpleAdapter under this name, so
 * TrustyGridGridView wraps it as that library does.
 */
package com.trustyapp.gridheaders;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

public interface TrustyGridSimpleAdapter extends StickyGridHeadersSimpleAdapter {
}
