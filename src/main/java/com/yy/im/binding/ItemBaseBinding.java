/*
 * Abstract base that holds the four views of an item layout (two icons, a container and a title)
 * and a bindable item, for subclasses such as ConnectEntryBinding to fill.
 */
package com.yy.im.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class ItemBaseBinding extends ViewDataBinding {

    @NonNull
    public final com.yy.base.memoryrecycle.views.YYImageView leftIcon;
    @NonNull
    public final com.yy.base.memoryrecycle.views.YYImageView rightIcon;
    @NonNull
    public final com.yy.base.memoryrecycle.views.YYRelativeLayout itemLayout;
    @NonNull
    public final com.yy.base.memoryrecycle.views.YYTextView titleView;
    /**
     * Subclasses write this field directly; ConnectEntryBinding stores a PlaceholderChatItem here
     * without observing it.
     */
    @Bindable
    protected com.yy.im.model.ContactItem mInfo;

    protected ItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.yy.base.memoryrecycle.views.YYImageView leftIcon
        , com.yy.base.memoryrecycle.views.YYImageView rightIcon
        , com.yy.base.memoryrecycle.views.YYRelativeLayout itemLayout
        , com.yy.base.memoryrecycle.views.YYTextView titleView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.itemLayout = itemLayout;
        this.titleView = titleView;
    }
}
