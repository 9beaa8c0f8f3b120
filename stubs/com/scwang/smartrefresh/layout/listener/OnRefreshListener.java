package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (not served); the 1.x SmartRefreshLayout
 * stand-in hands the served 2.x layout's refresh on to it.
 */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
