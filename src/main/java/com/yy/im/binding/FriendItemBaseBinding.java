/*
 * Abstract base of the found-user row binding. It holds the row's views as final fields and the
 * bound SearchFriend in mFriend. setFriend is left to the subclass, and getFriend reads back
 * whatever mFriend holds.
 */
package com.yy.im.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/** The views of a found-user row (item_search_friend) and the SearchFriend it shows. */
public abstract class FriendItemBaseBinding extends ViewDataBinding {
    @NonNull
    public final com.yy.base.memoryrecycle.views.YYView backgroundView;
    @NonNull
    public final com.yy.hiyo.relation.base.follow.view.FollowView followView;
    @NonNull
    public final com.yy.appbase.ui.widget.image.CircleImageView portrait;
    @NonNull
    public final com.yy.base.memoryrecycle.views.YYImageView relationShip;
    @NonNull
    public final com.yy.base.memoryrecycle.views.YYTextView subTitle;
    @NonNull
    public final com.yy.base.memoryrecycle.views.YYTextView title;
    @Bindable
    protected com.yy.im.model.SearchFriend mFriend;

    /**
     * Each view argument is assigned to the field of the same name. subTitle and title share a
     * type, so swapping them at the call site compiles but binds the wrong text views.
     */
    protected FriendItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.yy.base.memoryrecycle.views.YYView backgroundView
        , com.yy.hiyo.relation.base.follow.view.FollowView followView
        , com.yy.appbase.ui.widget.image.CircleImageView portrait
        , com.yy.base.memoryrecycle.views.YYImageView relationShip
        , com.yy.base.memoryrecycle.views.YYTextView subTitle
        , com.yy.base.memoryrecycle.views.YYTextView title
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundView = backgroundView;
        this.followView = followView;
        this.portrait = portrait;
        this.relationShip = relationShip;
        this.subTitle = subTitle;
        this.title = title;
    }

    /**
     * getFriend returns only what an implementation has stored in mFriend; it is null before that.
     */
    public abstract void setFriend(com.yy.im.model.SearchFriend friend);

    public com.yy.im.model.SearchFriend getFriend() {
        return mFriend;
    }
}
