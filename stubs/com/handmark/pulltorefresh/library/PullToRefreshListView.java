// Stands in for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library), which no
// registry here serves, written from its callers: only the list it wraps and the switch that
// turns pulling off are used.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that may be pulled down to refresh. The list is the refreshable view. Every caller
 * turns pulling off, or pulls with setRefreshing.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final ListView refreshableView;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = new ListView(context);
        refreshableView.setId(android.R.id.list);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The list inside. */
    @Override
    public ListView getRefreshableView() {
        return refreshableView;
    }

    /** This stand-in draws no pull header, so there is no pulling to turn off. */
    public void setPullToRefreshEnabled(boolean enabled) {
    }
}
