package com.yy.appbase.ui.widget.tablayout;

/** Hears which tab is now the current one. */
public interface OnTabPositionChangedListener {
    /**
     * SlidingTabLayout calls this only with a position inside its tabs, also once on setViewPager.
     */
    void onUpdateTabPosition(int position);
}
