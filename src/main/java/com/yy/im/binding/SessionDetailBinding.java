/*
 * Binds five nullable values onto a layout of a scroll view holding a divider, an avatar image and
 * title and subtitle texts. Each setter stores its value, sets its own bit in mDirtyFlags under
 * the object lock and requests a rebind. executeBindings later takes and clears those bits and
 * updates only the views whose bits are set. Bit 0x20 stands for a full refresh, so every mask in
 * executeBindings includes it. The unread count is stored but has no bit and reaches no view.
 */
package com.yy.im.binding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.yy.base.memoryrecycle.views.YYScrollView;
import com.yy.im.ImCodeTable;

public class SessionDetailBinding extends SessionDetailBindingBase  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludedLayouts = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final YYScrollView mboundView0;

    public SessionDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects five views: slot 0 is the root scroll view, then the divider,
        // avatar, subtitle and title in slots 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludedLayouts, sViewsWithIds));
    }
    private SessionDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero observable local fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (com.yy.base.memoryrecycle.views.YYView) bindings[1]
            , (com.yy.base.memoryrecycle.views.YYImageView) bindings[2]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[3]
            , (com.yy.base.memoryrecycle.views.YYTextView) bindings[4]
            );
        // Clears the layout-time tags that mapBindings used to find each view.
        this.divider.setTag(null);
        this.avatarImage.setTag(null);
        this.mboundView0 = (com.yy.base.memoryrecycle.views.YYScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.subtitleText.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // Queues the first full bind so every view starts from the current values, including the
        // null defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, replacing any pending bits with 0x20, which matches
                // every mask in executeBindings.
                mDirtyFlags = 0x20L;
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
        if (ImCodeTable.detailUnreadCount == variableId) {
            setUnreadCount((Integer) variable);
        }
        else if (ImCodeTable.showAvatar == variableId) {
            setShowAvatar((Boolean) variable);
        }
        else if (ImCodeTable.detailTitle == variableId) {
            setTitle((String) variable);
        }
        else if (ImCodeTable.showDivider == variableId) {
            setShowDivider((Boolean) variable);
        }
        else if (ImCodeTable.subtitle == variableId) {
            setSubtitle((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUnreadCount(@Nullable Integer UnreadCount) {
        // Sets no dirty bit and requests no rebind, so this value changes nothing on screen.
        this.unreadCount = UnreadCount;
    }
    @Override
    public void setShowAvatar(@Nullable Boolean ShowAvatar) {
        this.showAvatar = ShowAvatar;
        synchronized(this) {
            // Marks only the avatar for the next pass; the lock keeps this OR from racing the
            // copy-and-clear in executeBindings.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(ImCodeTable.showAvatar);
        super.requestRebind();
    }
    @Override
    public void setTitle(@Nullable String Title) {
        this.title = Title;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(ImCodeTable.detailTitle);
        super.requestRebind();
    }
    public void setShowDivider(@Nullable Boolean ShowDivider) {
        this.showDivider = ShowDivider;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(ImCodeTable.showDivider);
        super.requestRebind();
    }
    @Override
    public void setSubtitle(@Nullable String Subtitle) {
        this.subtitle = Subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(ImCodeTable.subtitle);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits in one locked step, so a setter that runs during this pass
        // leaves its bit for the next pass instead of losing it.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // visibility of divider
        int dividerVisibility = 0;
        // visibility of avatarImage
        int avatarImageVisibility = 0;
        // showAvatar
        Boolean showAvatar = this.showAvatar;
        // visibility of titleText
        int titleTextVisibility = 0;
        // visibility of subtitleText
        int subtitleTextVisibility = 0;
        // title
        String title = this.title;
        // showDivider
        Boolean showDivider = this.showDivider;
        // showAvatar == null
        boolean showAvatarJavaLangObjectNull = false;
        // showDivider == null
        boolean showDividerJavaLangObjectNull = false;
        // subtitle
        String subtitle = this.subtitle;

        // Get values for items marked for update
        if ((dirtyFlags & 0x22L) != 0) {
                // read showAvatar == null
                showAvatarJavaLangObjectNull = (showAvatar) == (null);
            if ((dirtyFlags & 0x22L) != 0) {
                    if (showAvatarJavaLangObjectNull) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
        }
        // For example, setTitle("") leaves only 0x4 set: this block makes the title GONE, and the
        // avatar, divider and subtitle blocks are skipped because their masks do not include 0x4.
        if ((dirtyFlags & 0x24L) != 0) {
                // read TextUtils.isEmpty(title)
                boolean textUtilsIsEmptyTitle = TextUtils.isEmpty(title);
            if ((dirtyFlags & 0x24L) != 0) {
                    if (textUtilsIsEmptyTitle) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                // read TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE
                titleTextVisibility = textUtilsIsEmptyTitle ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x28L) != 0) {
                // read showDivider == null
                showDividerJavaLangObjectNull = (showDivider) == (null);
            if ((dirtyFlags & 0x28L) != 0) {
                    if (showDividerJavaLangObjectNull) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
        }
        if ((dirtyFlags & 0x30L) != 0) {
                // read TextUtils.isEmpty(subtitle)
                boolean textUtilsIsEmptySubtitle = TextUtils.isEmpty(subtitle);
            if ((dirtyFlags & 0x30L) != 0) {
                    if (textUtilsIsEmptySubtitle) {
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10000L;
                    }
                }
                // read TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE
                subtitleTextVisibility = textUtilsIsEmptySubtitle ? View.GONE : View.VISIBLE;
        }
        // A null showAvatar counts as true. False yields INVISIBLE, which keeps the avatar's space
        // in the layout, unlike the GONE used for the texts and the divider.
        if ((dirtyFlags & 0x22L) != 0) {
                // read showAvatar == null ? true : showAvatar's value
                boolean showAvatarValue = showAvatarJavaLangObjectNull ? true : showAvatar.booleanValue();
            if ((dirtyFlags & 0x22L) != 0) {
                    if (showAvatarValue) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                // read showAvatarValue ? View.VISIBLE : View.INVISIBLE
                avatarImageVisibility = showAvatarValue ? View.VISIBLE : View.INVISIBLE;
        }
        // A null showDivider counts as false, so the divider stays GONE until it is set explicitly
        // to true.
        if ((dirtyFlags & 0x28L) != 0) {
                // read showDivider == null ? false : showDivider's value
                boolean showDividerValue = showDividerJavaLangObjectNull ? false : showDivider.booleanValue();
            if ((dirtyFlags & 0x28L) != 0) {
                    if (showDividerValue) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                // read showDividerValue ? View.VISIBLE : View.GONE
                dividerVisibility = showDividerValue ? View.VISIBLE : View.GONE;
        }
        // batch finished
        if ((dirtyFlags & 0x28L) != 0) {
            this.divider.setVisibility(dividerVisibility);
        }
        if ((dirtyFlags & 0x22L) != 0) {
            this.avatarImage.setVisibility(avatarImageVisibility);
        }
        // Text and visibility come from the same subtitle value, so an empty or null subtitle is
        // set and hidden at once.
        if ((dirtyFlags & 0x30L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
            this.subtitleText.setVisibility(subtitleTextVisibility);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
            this.titleText.setVisibility(titleTextVisibility);
        }
    }
        /**
         * The all-ones start value never survives construction, because field initializers run
         * before the constructor body and invalidateAll then replaces it with 0x20.
         */
        private long mDirtyFlags = 0xffffffffffffffffL;
}
