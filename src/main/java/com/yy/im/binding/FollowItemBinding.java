/*
 * Abstract data-binding base for a follow-list item layout: it holds final references to the nine
 * views of the layout and a bindable FriendItemModel. The constructor hands the binding component,
 * root and local field count to ViewDataBinding and then stores each view, doing no binding of its
 * own. A concrete subclass resolves the views, passes them in, and fills them from mUserData.
 */
package com.yy.im.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.yy.appbase.ui.widget.image.CircleImageView;
import com.yy.base.imageloader.view.RecycleImageView;
import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYLinearLayout;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.hiyo.relation.base.follow.view.FollowView;
import com.yy.im.model.FriendItemModel;

public abstract class FollowItemBinding extends ViewDataBinding {
  @NonNull
  public final FollowView followView;

  @NonNull
  public final CircleImageView avatarView;

  @NonNull
  public final YYImageView badgeImage;

  @NonNull
  public final YYImageView muteIcon;

  @NonNull
  public final YYLinearLayout contentLayout;

  @NonNull
  public final YYImageView statusIcon;

  @NonNull
  public final RecycleImageView backgroundImage;

  @NonNull
  public final YYTextView nameText;

  @NonNull
  public final YYTextView subtitleText;

  @Bindable
  protected FriendItemModel mUserData;

  /**
   * Only stores references; the caller supplies views already resolved from the root, in this
   * parameter order.
   */
  protected FollowItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FollowView followView, CircleImageView avatarView, YYImageView badgeImage,
      YYImageView muteIcon, YYLinearLayout contentLayout, YYImageView statusIcon,
      RecycleImageView backgroundImage, YYTextView nameText, YYTextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.followView = followView;
    this.avatarView = avatarView;
    this.badgeImage = badgeImage;
    this.muteIcon = muteIcon;
    this.contentLayout = contentLayout;
    this.statusIcon = statusIcon;
    this.backgroundImage = backgroundImage;
    this.nameText = nameText;
    this.subtitleText = subtitleText;
  }
}
