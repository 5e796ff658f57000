/*
 * Binds a single title text view to a TitleInfo. setTitle registers the model for property
 * callbacks and sets bit 0x1; a CODE_0 or CODE_45 property change sets 0x1 or 0x2, and
 * invalidateAll sets 0x4. executeBindings takes and clears these bits, and if any is set it writes
 * the model's title into titleView, or null when there is no model.
 */
package com.yy.im.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class TitleTextBinding extends TitleBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    public TitleTextBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private TitleTextBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 lets setTitle observe the model as field 0.
        super(bindingComponent, root, 1
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[0]
            );
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
            setTitle((com.yy.im.model.TitleInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTitle(@Nullable com.yy.im.model.TitleInfo Title) {
        // Moves the property listener onto the new model, so only the current TitleInfo can mark
        // this binding dirty.
        updateRegistration(0, Title);
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.yy.im.ImCodeTable.CODE_13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onTitleChanged((com.yy.im.model.TitleInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Both handled ids lead to the same text update, because every bit falls under mask 0x7; any
     * other id returns false and causes no rebind.
     */
    private boolean onTitleChanged(com.yy.im.model.TitleInfo Title, int fieldId) {
        if (fieldId == com.yy.im.ImCodeTable.CODE_0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == com.yy.im.ImCodeTable.CODE_45) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change made during binding schedules another
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String titleTitleJavaLangObjectNullTitleTitle = null;
        com.yy.im.model.TitleInfo Title = mTitle;
    
        if ((dirtyFlags & 0x7L) != 0) {
    
                // read Title != null ? Title.title : null
                titleTitleJavaLangObjectNullTitleTitle = ((Title) != (null)) ? (Title.getTitle()) : (null);
        }
        // The text is written whenever any input bit was set, including a full invalidation.
        if ((dirtyFlags & 0x7L) != 0) {
    
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, titleTitleJavaLangObjectNullTitleTitle);
        }
    }

    /**
     * Every bit is set until the constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;
}
