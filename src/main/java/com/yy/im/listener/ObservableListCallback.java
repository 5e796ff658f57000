/*
 * Lets a subclass react to any ObservableList change through one method. Positions and counts from
 * the range callbacks are dropped, so an implementation can only re-read the whole list.
 */
package com.yy.im.listener;

import androidx.databinding.ObservableList;

/**
 * Routes every kind of list change to {@link #onListUpdated}.
 */
public abstract class ObservableListCallback<T extends ObservableList> extends ObservableList.OnListChangedCallback<T> {
    /**
     * sender is the changed list itself; implement this to redraw or recount from its current
     * contents.
     */
    public abstract void onListUpdated(T sender);

    @Override
    public void onChanged(T sender) {
        onListUpdated(sender);
    }
    @Override
    public void onItemRangeChanged(T sender, int positionStart, int itemCount) {
        onListUpdated(sender);
    }
    @Override
    public void onItemRangeInserted(T sender, int positionStart, int itemCount) {
        onListUpdated(sender);
    }
    @Override
    public void onItemRangeMoved(T sender, int fromPosition, int toPosition, int itemCount) {
        onListUpdated(sender);
    }
    @Override
    public void onItemRangeRemoved(T sender, int positionStart, int itemCount) {
        onListUpdated(sender);
    }
}
