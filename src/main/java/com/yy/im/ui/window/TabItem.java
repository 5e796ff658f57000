package com.yy.im.ui.window;

import android.view.View;

import com.yy.hiyo.ui.widget.tab.pager.base.adapter.TabPagerAdapter;

/** A tab of the friend list window: its page, its title and which tab it is. */
public class TabItem implements TabPagerAdapter.Item {
    private final View view;
    private final String title;
    private final TabId tabId;

    /**
     * The same page view is returned on every getView call.
     */
    public TabItem(View view, String title, TabId tabId) {
        this.view = view;
        this.title = title;
        this.tabId = tabId;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Tells tabs apart, which the display title cannot do reliably.
     */
    public TabId getTabId() {
        return tabId;
    }
}
