/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager builds one tab per
 * adapter page and listens for page changes. A page change and setCurrentTab both call
 * updateCurrent, which bolds the current title and tells the position listener. The titles and
 * badges lists hold each tab's views by page index and are rebuilt together, so their sizes match.
 * Tabs are built only in setViewPager, so pages added to the adapter later get no tab until it is
 * called again.
 */
package com.yy.appbase.ui.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per page of a view pager, titled by the adapter's page titles: a tap selects
 * the page, the current tab is bold, and each tab may carry a badge (MsgView).
 */
public class SlidingTabLayout extends LinearLayout {
    private ViewPager viewPager;
    private OnTabPositionChangedListener positionListener;
    private final List<TextView> titles = new ArrayList<>();
    private final List<MsgView> badges = new ArrayList<>();
    private int currentTab;
    /**
     * A single listener object, so setViewPager can remove it from an old pager before adding it
     * to a new one.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateCurrent(position);
        }
    };

    public SlidingTabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // pager must not be null; a null here throws before any tab is built.
        pager.addOnPageChangeListener(pageListener);
        buildTabs();
        // Bolds the pager's own current page and reports it to the position listener, if one is
        // set.
        updateCurrent(pager.getCurrentItem());
    }

    public void setOnTabPositionChangedListener(OnTabPositionChangedListener listener) {
        positionListener = listener;
    }

    public void setCurrentTab(int position) {
        // Out-of-range positions and calls before setViewPager are ignored.
        if (viewPager != null && position >= 0 && position < titles.size()) {
            // When the page really changes, the pager's onPageSelected also calls updateCurrent,
            // so the listener may hear the same position twice.
            viewPager.setCurrentItem(position);
            updateCurrent(position);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void showMsg(int position, int num) {
        MsgView badge = getMsgView(position);
        if (badge != null) {
            // The count is shown as given: 120 shows as "120" and 0 as "0", with no cap and no
            // hiding at zero.
            badge.setText(String.valueOf(num));
            badge.setVisibility(VISIBLE);
        }
    }

    public void hideMsg(int position) {
        MsgView badge = getMsgView(position);
        if (badge != null) {
            badge.setVisibility(GONE);
        }
    }

    /**
     * Null for a position with no tab, so showMsg and hideMsg then do nothing.
     */
    public MsgView getMsgView(int position) {
        return position >= 0 && position < badges.size() ? badges.get(position) : null;
    }

    private void buildTabs() {
        removeAllViews();
        titles.clear();
        badges.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter gives zero tabs and an empty row.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            FrameLayout tab = new FrameLayout(getContext());
            TextView title = new TextView(getContext());
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(0xFF333333);
            tab.addView(title, new FrameLayout.LayoutParams(-1, -1));
            MsgView badge = new MsgView(getContext());
            badge.setVisibility(GONE);
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the title fills the tab and the badge
            // sits in its top trailing corner.
            tab.addView(badge, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            final int position = i;
            tab.setOnClickListener((View v) -> setCurrentTab(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            titles.add(title);
            badges.add(badge);
        }
    }

    private void updateCurrent(int position) {
        currentTab = position;
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTypeface(null, i == position ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
        // Bolding runs for any position, but the listener hears only positions that have a tab.
        if (positionListener != null && position >= 0 && position < titles.size()) {
            positionListener.onUpdateTabPosition(position);
        }
    }
}
