/*
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (the pull-to-refresh library, not
 * served by any registry): only the members the app calls.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
