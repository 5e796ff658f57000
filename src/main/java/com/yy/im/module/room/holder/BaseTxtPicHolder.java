package com.yy.im.module.room.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.imageloader.view.RecycleImageView;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.refactor.BaseImMsgCallback;

import java.io.File;

/**
 * Base of the text-and-picture rows: the bubble shows the message's text, its picture
 * (contentType 2, the local file while it is there, else the uploaded one) or its voice clip's
 * length (msgType 41); a picture-and-text message (contentType 7) and a share card (msgType 65,
 * 53) show their picture over the text, a share card its title and a click-to-chat row (msgType
 * 38) the name it carries above it. A sent row also shows whether it is still sending or failed.
 * A long press on the bubble opens the message menu; a tap on the picture, or anywhere on a
 * picture-and-text bubble, goes to the long-press hook (a picture opens large, a picture-and-text
 * row follows its link), on the avatar the sender's profile, on a failed status its menu.
 */
public class BaseTxtPicHolder extends ChatBaseHolder implements View.OnClickListener {
    protected final View contentView;
    protected final TextView titleView;
    protected final TextView textView;
    protected final RecycleImageView picView;
    protected final TextView timeView;
    protected final TextView statusView;

    public BaseTxtPicHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        contentView = itemView.findViewById(R.id.content);
        titleView = itemView.findViewById(R.id.tv_title);
        textView = itemView.findViewById(R.id.tv_txt_msg);
        picView = itemView.findViewById(R.id.iv_pic);
        timeView = itemView.findViewById(R.id.tv_time);
        statusView = itemView.findViewById(R.id.tv_status);
        // Returns true only when the menu opened, so the press is then not also taken as a click.
        contentView.setOnLongClickListener(v -> {
            BaseImMsgCallback callback = getEventCallback();
            if (callback != null && getMessageData() != null) {
                callback.onMessageMenu(getMessageData(), v);
                return true;
            }
            return false;
        });
        contentView.setOnClickListener(this);
        picView.setOnClickListener(this);
        // Not every row layout has a status view, so it may be null.
        if (statusView != null) {
            statusView.setOnClickListener(this);
        }
    }

    @Override
    public void setData(Object data) {
        // Anything but a ChatMessageData throws ClassCastException here.
        bindMessage((ChatMessageData) data);
    }

    public void bindMessage(ChatMessageData chatMessageData) {
        // This calls ChatBaseHolder's setData, which stores the message and tells the handler.
        // This class's own setData would come back here.
        super.setData(chatMessageData);
        setFormatTimeInfo(timeView, chatMessageData);
        ImMessageDBBean message = chatMessageData.message;
        boolean shareCard = message.getMsgType() == 65 || message.getMsgType() == 53;
        // The title is a share card's reserve1 or a click-to-chat row's toUserName. Without one
        // the title view is hidden.
        String title = shareCard ? message.getReserve1() : message.getMsgType() == 38 ? message.getToUserName() : null;
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        if (message.getContentType() == 2) {
            textView.setVisibility(View.GONE);
            picView.setVisibility(View.VISIBLE);
            // reserve2 holds the picture's local file. While that file exists it is shown instead
            // of the uploaded url in content.
            String local = message.getReserve2();
            ImageLoader.loadImage(picView, !TextUtils.isEmpty(local) && new File(local).isFile()
                    ? local : message.getContent());
        } else if (message.getMsgType() == 41) {
            picView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            int seconds = 0;
            try {
                // A missing or unreadable length shows as 0 seconds, since parseInt throws
                // NumberFormatException on null too.
                seconds = Integer.parseInt(message.getReserve1());
            } catch (NumberFormatException ignored) {
            }
            textView.setText(itemView.getContext().getString(R.string.im_voice_duration, seconds));
        } else {
            // Only a picture-and-text message or a share card shows imageUrl; for other texts the
            // picture is hidden.
            String picture = message.getContentType() == 7 || shareCard ? message.getImageUrl() : null;
            picView.setVisibility(TextUtils.isEmpty(picture) ? View.GONE : View.VISIBLE);
            ImageLoader.loadImage(picView, picture);
            textView.setVisibility(View.VISIBLE);
            textView.setText(message.getContent());
        }
        if (statusView != null) {
            // Status 2 reads as sending and 1 as failed; any other status hides the view.
            if (message.getStatus() == 2) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.im_msg_sending);
            } else if (message.getStatus() == 1) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.im_msg_failed);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until a handler is set and a message bound.
        BaseImMsgCallback callback = getEventCallback();
        ChatMessageData data = getMessageData();
        if (callback == null || data == null) {
            return;
        }
        // Any other tap on the bubble does nothing unless the view is tagged with a message.
        if (v == picView || (v == contentView && data.message.getContentType() == 7)) {
            // The long-press hook opens the photo viewer for a picture and follows a
            // picture-and-text row's link, tapped anywhere on its bubble.
            callback.onMessageLongPress(v, data);
        } else if (v == statusView) {
            callback.onStatusClick(v, data);
        } else if (v.getTag(R.id.chat_message_data) instanceof ChatMessageData) {
            // The avatar: its user's profile, from the chat (source 8).
            callback.onTimeUpdate(((ChatMessageData) v.getTag(R.id.chat_message_data)).message.getUid(), 8);
        }
    }
}
