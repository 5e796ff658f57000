package com.yy.appbase.ui.adapter;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/** A MultiType adapter over a list that is replaced on refresh and grows page by page. */
public class PagingMultiTypeAdapter extends MultiTypeAdapter {
    /**
     * The adapter's own list: setItems gets it once, and refresh and add-more change it in place.
     */
    private final List<Object> pages = new ArrayList<>();

    public PagingMultiTypeAdapter() {
        setItems(pages);
    }

    /** The first page: replaces the items. */
    public void listRefresh(List<?> list) {
        pages.clear();
        // A null list just clears; every row is redrawn either way.
        if (list != null) {
            pages.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** A further page: adds its items at the end. */
    public void listAddMore(List<?> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the new rows are announced, starting at the old end.
        int start = pages.size();
        pages.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }
}
