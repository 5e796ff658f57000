package com.yy.appbase.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A MultiType binder whose rows are ViewHolders that bind themselves: binding a row hands the item
 * to its holder's setData.
 */
public abstract class BaseItemBinder<T, VH extends BaseItemBinder.ViewHolder<?>> extends ItemViewBinder<T, VH> {

    /**
     * The raw call skips the type check, so a holder typed other than T gets the item as it is.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onBindViewHolder(@NonNull VH holder, @NonNull T item) {
        ((ViewHolder) holder).setData(item);
    }

    /**
     * attachToRoot is false: the RecyclerView adds the row itself, and parent only supplies the
     * layout params.
     */
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, @LayoutRes int layoutId) {
        return inflater.inflate(layoutId, parent, false);
    }

    /**
     * A row of a BaseItemBinder: it keeps the item it shows (a row that shows items of several
     * kinds is a ViewHolder of Object).
     */
    public static class ViewHolder<T> extends RecyclerView.ViewHolder {
        private T data;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * This only keeps the item; showing it is left to subclasses.
         */
        public void setData(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
