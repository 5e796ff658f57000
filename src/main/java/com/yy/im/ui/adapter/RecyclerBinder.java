package com.yy.im.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binds a list's items to a RecyclerView; unbind takes them off the list again, as a view that
 * leaves its window does.
 */
public class RecyclerBinder {

    public void unbind(RecyclerView recyclerView) {
        // A null adapter detaches the old one, which stops it from updating this RecyclerView.
        recyclerView.setAdapter(null);
    }
}
