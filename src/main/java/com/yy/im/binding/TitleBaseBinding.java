package com.yy.im.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.im.model.TitleInfo;

/**
 * The view of a contacts-list section title (im_contact_title_item), which is the layout's root,
 * and the title it shows.
 */
public abstract class TitleBaseBinding extends ViewDataBinding {
    @NonNull
    public final YYTextView titleView;
    @Bindable
    protected TitleInfo mTitle;

    /**
     * titleView is the layout's root. The concrete binding maps it and passes _localFieldCount on
     * unchanged.
     */
    protected TitleBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, YYTextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
    }
}
