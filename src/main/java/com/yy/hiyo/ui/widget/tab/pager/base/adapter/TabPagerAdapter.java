/*
 * Feeds a pager the ready-made view and title of each tab, in list order. setItems swaps the whole
 * list and refreshes. Because getItemPosition answers POSITION_NONE, every refresh destroys and
 * re-instantiates all pages. Each page's key is its own view, so isViewFromObject matches pages by
 * identity.
 */
package com.yy.hiyo.ui.widget.tab.pager.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** A pager adapter over tabs that each have a view and a title. */
public class TabPagerAdapter extends PagerAdapter {
    /** A tab of the pager: its page view and its title. */
    public interface Item {
        View getView();

        CharSequence getTitle();
    }

    private final List<Item> items = new ArrayList<>();

    public void setItems(List<? extends Item> tabs) {
        items.clear();
        items.addAll(tabs);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = items.get(position).getView();
        // A view still held by an earlier parent is detached first, because addView throws
        // IllegalStateException for a view that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
