package com.yy.appbase.ui.adapter;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * A MultiType list filled page by page: a refresh replaces the items, a further page adds to them.
 */
public class PagingMultiTypeAdapter extends MultiTypeAdapter {
    private final List<Object> data = new ArrayList<>();

    public PagingMultiTypeAdapter() {
        setItems(data);
    }

    /** Shows items in place of what was shown. */
    public void listRefresh(List<?> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** Adds items after those shown. */
    public void listAddMore(List<?> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }
}
