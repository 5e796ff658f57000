/*
 * Holds the four views of the session detail layout and the bindable values that a subclass turns
 * into view state. The constructor stores the views that the subclass looks up. Subtitle, title
 * and avatar visibility have abstract setters. The divider flag and unread count have none here.
 */
package com.yy.im.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.memoryrecycle.views.YYView;

public abstract class SessionDetailBindingBase extends ViewDataBinding {
  @NonNull
  public final YYView divider;

  @NonNull
  public final YYImageView avatarImage;

  @NonNull
  public final YYTextView subtitleText;

  @NonNull
  public final YYTextView titleText;

  /**
   * Declared bindable, though the shown subclass never pushes this value to any view.
   */
  @Bindable
  protected Integer unreadCount;

  @Bindable
  protected String subtitle;

  @Bindable
  protected String title;

  @Bindable
  protected Boolean showDivider;

  @Bindable
  protected Boolean showAvatar;

  /**
   * Forwards the observable field count to ViewDataBinding; the view arguments must already be
   * found within the root.
   */
  protected SessionDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      YYView divider, YYImageView avatarImage, YYTextView subtitleText, YYTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.avatarImage = avatarImage;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public abstract void setSubtitle(@Nullable String subtitle);

  public abstract void setTitle(@Nullable String title);

  public abstract void setShowAvatar(@Nullable Boolean showAvatar);
}
