package com.yy.im.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.memoryrecycle.views.YYView;
import com.yy.im.model.ChatSession;
import com.yy.im.ui.widget.MutipleAvatarView;

/**
 * The views of a session row with several avatars (im_session_item) and the session it shows.
 * The names are the binding's own: in the row, timeView holds the unread count, contentView the
 * title and nameView the summary.
 */
public abstract class ChatSessionItemBinding2 extends ViewDataBinding {
    @NonNull
    public final YYView divider;
    @NonNull
    public final MutipleAvatarView avatarView;
    @NonNull
    public final YYTextView timeView;
    @NonNull
    public final YYTextView nameView;
    @NonNull
    public final YYTextView contentView;
    @NonNull
    public final YYImageView statusImage;
    /**
     * The session this row shows, set through the concrete binding.
     */
    @Bindable
    protected ChatSession mSession;

    /**
     * timeView, nameView and contentView are all YYTextView, so a swap of them compiles silently.
     * Keep the order matched to the fields.
     */
    protected ChatSessionItemBinding2(Object _bindingComponent, View _root, int _localFieldCount,
            YYView divider, MutipleAvatarView avatarView, YYTextView timeView, YYTextView nameView,
            YYTextView contentView, YYImageView statusImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.avatarView = avatarView;
        this.timeView = timeView;
        this.nameView = nameView;
        this.contentView = contentView;
        this.statusImage = statusImage;
    }
}
