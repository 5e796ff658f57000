/*
 * Binds one entry row: the root layout, two icons and a title are looked up once, and
 * executeBindings passes the root layout and the row's item to ChatBindingAdapters.bindConnection.
 * Changes are tracked in mDirtyFlags under the binding's monitor. setConnection sets bit 0x1 and
 * invalidateAll sets 0x2, and executeBindings takes and clears both before binding.
 */
package com.yy.im.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.yy.im.R;
import com.yy.im.viewmodel.ChatBindingAdapters;

public class ConnectEntryBinding extends ItemBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the three child view ids to slots 1 to 3 of the bindings array; slot 0 holds the root,
     * which the constructor passes as itemLayout.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_connect_icon, 1);
        sViewsWithIds.put(R.id.tv_contact_title, 2);
        sViewsWithIds.put(R.id.iv_enter, 3);
    }

    public ConnectEntryBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ConnectEntryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[1]
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[3]
            , (com.yy.base.memoryrecycle.views.YYRelativeLayout) bindings[0]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[2]
            );
        // Clears the tag mapBindings used to locate the root, then setRootTag links this binding
        // to the view so it can be looked up from it; invalidateAll queues the first bind.
        this.itemLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 alone is enough, because executeBindings rebinds
                // when any bit of 0x3 is set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.yy.im.ImCodeTable.CODE_13 == variableId) {
            setConnection((com.yy.im.model.PlaceholderChatItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setConnection(@Nullable com.yy.im.model.PlaceholderChatItem Connection) {
        // The item is stored without updateRegistration and the local field count is 0, so changes
        // inside it are not observed; only a new setConnection or invalidateAll leads to a rebind,
        // which is why onFieldChange returns false.
        this.mInfo = Connection;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.yy.im.ImCodeTable.CODE_13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.yy.im.model.PlaceholderChatItem Connection = (com.yy.im.model.PlaceholderChatItem) mInfo;
    
        if ((dirtyFlags & 0x3L) != 0) {
    
                // read Connection
            ChatBindingAdapters.bindConnection(this.itemLayout, Connection);
        }
    }

    private long mDirtyFlags = -1L;
}
