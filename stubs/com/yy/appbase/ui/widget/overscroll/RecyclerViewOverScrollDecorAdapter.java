/*
 * Stand-in for the app's over-scroll widgets (com.yy.appbase.ui.widget.overscroll, which no
 * registry serves): what lets an over-scroll decorator work on a RecyclerView. With no bounce in
 * this stand-in, it has nothing to do for the list.
 */
package com.yy.appbase.ui.widget.overscroll;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewOverScrollDecorAdapter {
    public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
    }
}
