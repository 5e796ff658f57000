/*
 * Received big-face row, built by the binder from createBinder. A long press on the animation view
 * opens the message menu through the page's click handler. On each bind, BigFaceHolder draws the
 * face and this class then adds the time header.
 */
package com.yy.im.module.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;

/**
 * Received big-face row: the face's animation with the time above it; a long press opens the
 * message menu.
 */
public class BigFaceReceivedHolder extends BigFaceHolder {
    private final YYTextView timeView;

    public static BaseItemBinder<ChatMessageData, BigFaceReceivedHolder> createBinder(IMvpContext mvpContext) {
        return new BaseItemBinder<ChatMessageData, BigFaceReceivedHolder>() {
            @NonNull
            @Override
            protected BigFaceReceivedHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new BigFaceReceivedHolder(inflater.inflate(R.layout.item_receive_big_emoji, parent, false), mvpContext);
            }
        };
    }

    public BigFaceReceivedHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        timeView = itemView.findViewById(R.id.tv_time);
        // The message comes from the animation view's tag rather than from getMessageData. With no
        // tagged message or no handler the listener returns false, so the press is not consumed.
        svgaView.setOnLongClickListener(v -> {
            if (v.getTag(R.id.chat_message_data) instanceof ChatMessageData && getEventCallback() != null) {
                getEventCallback().onMessageMenu((ChatMessageData) v.getTag(R.id.chat_message_data), v);
                return true;
            }
            return false;
        });
    }

    @Override
    public void bindContent(ChatMessageData data) {
        super.bindContent(data);
        // The time is shown only when the handler's shouldShowTime allows it.
        setFormatTimeInfo(timeView, data);
    }
}
