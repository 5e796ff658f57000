/*
 * Keeps an observable list of items that feeds a ListView built from data-binding layouts. Items
 * arrive either through the list-change callback or through a LiveData observer that copies each
 * posted list into it. Both paths do nothing while updatesPaused is true; otherwise they call
 * onItemsUpdated, notifyDataSetChanged and onItemsChanged in that order. getView maps each item's
 * list view type to a layout through getLayoutIds, inflates or reuses a binding, and hands it to
 * bindItem. register subscribes to whichever of the two sources is non-null, and unregister or
 * release remove those subscriptions.
 */
package com.yy.im.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.yy.im.R;
import com.yy.im.listener.ObservableListCallback;

import java.util.List;
import java.util.Map;

/**
 * 用于基于databinding的列表，
 * 继承本类时需做的事：
 * 1.layout xml中，name自定义
 * 2.bindItem 里定义name的规则
 */
public abstract class BindableListAdapter<Data extends ChatListItem> extends BaseAdapter {
    public ObservableBoolean enabled = new ObservableBoolean(true);
    /**
     * While true, both update paths return at once, so the displayed list stays frozen until this
     * is set back to false and new data arrives.
     */
    public final ObservableBoolean updatesPaused = new ObservableBoolean(false);

    /**
     * Backing list for getCount, getItemAt and getItems; the LiveData path changes it in place,
     * while the list callback may replace the reference with the list it is given.
     */
    private ObservableList<Data> items = new ObservableArrayList<>();

    private MutableLiveData<List<Data>> liveData;

    public BindableListAdapter(MutableLiveData<List<Data>> liveData) {
        this.liveData = liveData;
        // Subscribing in the constructor means a new adapter already follows the LiveData; a
        // forever observer stays attached until unregister or release removes it.
        register();
    }

    public void register() {
        if (items != null) {
            items.addOnListChangedCallback(listCallback);
        }
        if (liveData != null) {
            liveData.observeForever(liveDataObserver);
        }
    }

    public void attach() {
        register();
    }

    /**
     * Removes both subscriptions but keeps the current items, so the adapter goes on showing the
     * last list until attach or register subscribes again.
     */
    public void unregister() {
        if (items != null) {
            items.removeOnListChangedCallback(listCallback);
        }
        if (liveData != null) {
            liveData.removeObserver(liveDataObserver);
        }
    }

    public void release() {
        if (items != null) {
            items.removeOnListChangedCallback(listCallback);
        }
        if (liveData != null) {
            liveData.removeObserver(liveDataObserver);
        }
    }

    /**
     * 列表更新回调
     */
    private ObservableList.OnListChangedCallback<ObservableList<Data>> listCallback = new ObservableListCallback<ObservableList<Data>>() {
        @Override
        public void onListUpdated(ObservableList<Data> list) {
            // The pause check comes first, so no reference swap and no refresh happen during a
            // pause.
            if (updatesPaused.get()) return;

            items = list;
            onItemsUpdated();
            notifyDataSetChanged();
            onItemsChanged();
        }
    };

    private Observer<List<Data>> liveDataObserver = new Observer<List<Data>>() {
        public void onDataChanged(@Nullable List<Data> datas) {
            if (updatesPaused.get()) return;

            // Clear then copy: a null post leaves an empty list rather than the previous contents,
            // and the same list instance is kept.
            items.clear();
            if (datas != null) {
                items.addAll(datas);
            }
            onItemsUpdated();

            notifyDataSetChanged();
            onItemsChanged();
        }

        @Override
        public void onChanged(@Nullable List<Data> datas) {
            onDataChanged(datas);
        }
    };

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    public final Data getItemAt(int position) {
        // A position at or past the end yields null instead of throwing; with 3 items, position 3
        // returns null.
        if (items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //列表数据更新后、刷新adapter前回调
    public void onItemsUpdated() {
    }

    public void onItemsChanged() {

    }

    @Override
    public int getItemViewType(int position) {
        Data item = getItemAt(position);

        // -1 marks a position that has no item, and getView returns no view for it.
        return item == null ? -1 : item.getListViewType();
    }

    @Override
    public int getViewTypeCount() {
        // The layout map size is the type count, so getListViewType values must run from 0 to size
        // minus one for ListView's recycling; with 7 layouts the types are 0 to 6.
        return getLayoutIds().size();
    }

    /**
     * 更新item
     */
    public abstract void bindItem(ViewDataBinding databinding, Data item, int position);

    /**
     * 根据view type id获取item布局
     */
    public abstract Map<Integer, Integer> getLayoutIds();

    /**
     * 获取绑定好数据的item view
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int viewTypeId = getItemViewType(position);
        if (viewTypeId == -1) {
            return null;
        }

        // Unboxing the map value requires every view type in use to be a key of getLayoutIds.
        int layoutRes = getLayoutIds().get(viewTypeId);
        ViewDataBinding databinding;

        if (convertView == null) {
            databinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutRes, parent, false);
            //页面刚inflate，只需做一次的操作
            databinding.getRoot().setTag(R.id.im_databinding_view_type, layoutRes);
            onBindingCreated(databinding);
        } else {
            databinding = DataBindingUtil.getBinding(convertView);
            Object typeViewId = databinding.getRoot().getTag(R.id.im_databinding_view_type);
            // A recycled view built for another layout is not reused; a fresh binding is inflated
            // instead, for example when a view tagged with a title layout is offered for a user
            // row.
            if (!(typeViewId instanceof Integer && typeViewId.equals(layoutRes))) {
                databinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutRes, parent, false);
                //页面刚inflate，只需做一次的操作
                databinding.getRoot().setTag(R.id.im_databinding_view_type, layoutRes);
                onBindingCreated(databinding);
            }
        }

        //每次bind item数据
        bindItem(databinding, getItemAt(position), position);
        return databinding.getRoot();
    }

    /**
     * Hook run once for each newly inflated binding, before its first bindItem call.
     */
    protected void onBindingCreated(ViewDataBinding databinding) {
    }

    public ObservableList<Data> getItems() {
        return items;
    }
}
