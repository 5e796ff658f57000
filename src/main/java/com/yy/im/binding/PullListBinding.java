package com.yy.im.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.base.memoryrecycle.views.YYLinearLayout;
import com.yy.im.R;
import com.yy.im.ui.adapter.ChatListModel;

/**
 * Binds im_session_list: its pull list shows the rows of the model set with setModel.
 */
public class PullListBinding extends ViewDataBinding {
    /**
     * The layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 1 of the bindings array is list_view; slot 0 is the root view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.list_view, 1);
    }

    @NonNull
    public final PullToRefreshListView listView;
    @NonNull
    private final YYLinearLayout mboundView0;
    @Bindable
    protected ChatListModel mModel;

    // 0x1 the model, 0x2 rebind everything
    private long mDirtyFlags = -1L;

    public PullListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: the root at 0 and list_view at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private PullListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.listView = (PullToRefreshListView) bindings[1];
        this.mboundView0 = (YYLinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Flag 0x2 makes the next bind set the adapter even when no model was ever set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The model is set by its owner through setModel; the layout has no BR-named variable.
        return false;
    }

    /** The adapter of the list; the list shows it from the next bind on. */
    public void setModel(@Nullable ChatListModel model) {
        // The model is stored before the flag is raised, so the bind that follows reads it.
        this.mModel = model;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
        // The list must hold its adapter before the page adds headers or measures it.
        executePendingBindings();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Flags are read and cleared under the lock, so a model set during this bind asks for
            // another pass.
            mDirtyFlags = 0;
        }
        ChatListModel model = mModel;
        // Mask 0x3 covers both flags. A null model clears the list's adapter.
        if ((dirtyFlags & 0x3L) != 0) {
            this.listView.getRefreshableView().setAdapter(model);
        }
    }
}
