/*
 * Binds the page root: a single boolean, showEmpty, chooses the root's background color.
 * setShowEmpty and invalidateAll set dirty bits and request a rebind. executeBindings takes and
 * clears the bits under the lock, then applies the color when any bit is set. No variables are
 * accepted by id, and field changes are ignored.
 */
package com.yy.im.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.yy.im.R;

/**
 * Binds the friends tab's page (im_friend_list_page): the container the list or the tips go in,
 * and the empty mark (showEmpty), which shows the page's empty background behind the tips.
 */
public class FriendListBinding extends ViewDataBinding {
    /**
     * Maps the container's id to slot 1 of the two-slot bindings array; slot 0 is the root layout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.friend_list_container, 1);
    }

    @NonNull
    public final FrameLayout container;
    @NonNull
    private final FrameLayout rootLayout;
    private boolean mShowEmpty;
    /**
     * Bit 0x1 means showEmpty changed and 0x2 means rebind everything. The start value of -1 has
     * every bit set, and the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    public FriendListBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private FriendListBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        rootLayout = (FrameLayout) bindings[0];
        rootLayout.setTag(null);
        container = (FrameLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void setShowEmpty(boolean showEmpty) {
        // Only the flag update is under the lock; the value itself is written before it.
        mShowEmpty = showEmpty;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    public boolean getShowEmpty() {
        return mShowEmpty;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment rather than OR drops a pending 0x1, which is harmless because 0x2
            // covers it.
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
        // Always returns false, so no variable id is taken here. showEmpty can only be set through
        // setShowEmpty.
        return false;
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
            mDirtyFlags = 0;
        }
        // The 0x3 mask matches either bit. For example, after setShowEmpty(true) the flags are
        // 0x1, so the root gets friend_list_empty_bg.
        if ((dirtyFlags & 0x3L) != 0) {
            rootLayout.setBackgroundResource(mShowEmpty ? R.color.friend_list_empty_bg : R.color.friend_list_bg);
        }
    }
}
