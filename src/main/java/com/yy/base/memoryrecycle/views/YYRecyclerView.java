package com.yy.base.memoryrecycle.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/** The app's RecyclerView: a plain RecyclerView under the name the app's views use. */
public class YYRecyclerView extends RecyclerView {
    /**
     * Every constructor passes straight to RecyclerView. This class adds no state or behaviour of
     * its own.
     */
    public YYRecyclerView(Context context) {
        super(context);
    }

    /** name: the page the list belongs to, for its logs. */
    public YYRecyclerView(Context context, String name) {
        super(context);
    }

    public YYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YYRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
