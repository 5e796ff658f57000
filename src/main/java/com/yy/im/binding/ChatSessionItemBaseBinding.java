/*
 * Abstract data binding base for a chat session row. It keeps the row's views as final fields plus
 * the bound ChatSession in chatSession. A subclass hands the inflated views to the constructor and
 * fills them from chatSession when it binds.
 */
package com.yy.im.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.yy.appbase.ui.widget.image.CircleImageView;
import com.yy.base.memoryrecycle.views.YYImageView;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.memoryrecycle.views.YYView;
import com.yy.im.model.ChatSession;

/**
 * The views of a chat session row (im_chat_session_item) and the session it shows.
 */
public abstract class ChatSessionItemBaseBinding extends ViewDataBinding {
    @NonNull
    public final YYView divider;
    @NonNull
    public final CircleImageView avatarView;
    @NonNull
    public final YYTextView summaryText;
    @NonNull
    public final YYTextView unreadCountText;
    @NonNull
    public final YYTextView nameText;
    @NonNull
    public final YYTextView timeText;
    @NonNull
    public final YYTextView unreadText;
    @NonNull
    public final YYImageView channelIcon;
    /**
     * Protected with no setter here, so assigning the session and triggering a rebind are left to
     * the subclass.
     */
    @Bindable
    protected ChatSession chatSession;

    /**
     * The first three arguments go to ViewDataBinding, and each view is stored as given.
     * summaryText, unreadCountText, nameText, timeText and unreadText share a type, so passing
     * them in the wrong order still compiles but binds the wrong views.
     */
    protected ChatSessionItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            YYView divider, CircleImageView avatarView, YYTextView summaryText, YYTextView unreadCountText,
            YYTextView nameText, YYTextView timeText, YYTextView unreadText, YYImageView channelIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.avatarView = avatarView;
        this.summaryText = summaryText;
        this.unreadCountText = unreadCountText;
        this.nameText = nameText;
        this.timeText = timeText;
        this.unreadText = unreadText;
        this.channelIcon = channelIcon;
    }
}
