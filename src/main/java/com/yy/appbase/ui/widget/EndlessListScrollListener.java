package com.yy.appbase.ui.widget;

import android.widget.AbsListView;

/** Loads more when a list is scrolled to its end and its listener wants more. */
public class EndlessListScrollListener implements AbsListView.OnScrollListener {
    /** Where more comes from. */
    public interface EndlessListener {
        void onLoadData();

        boolean shouldLoadData();
    }

    private final EndlessListener listener;

    public EndlessListScrollListener(EndlessListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // onScroll fires on every scroll while the end is visible, so shouldLoadData must return
        // false while a load runs. E.g. first 10 + visible 5 >= total 15. An empty list never
        // loads.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && listener.shouldLoadData()) {
            listener.onLoadData();
        }
    }
}
