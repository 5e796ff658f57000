/*
 * Shows a sent invite red-packet message on the send-side bubble, without an avatar: the room
 * name, an optional share image and the time. updateItem, reached through setData, binds the texts
 * and attaches a tap handler that reports the room through onSendResult and a long-press handler
 * that opens the message menu. Both handlers do nothing when no event callback is set.
 */
package com.yy.im.module.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.appbase.ui.widget.image.RoundImageView;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.BubbleBackgroundRes;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;

/**
 * 邀请好友红包消息发出方holder
 */
public class RedPacketInviteSendHolder extends ChatBaseHolder implements View.OnClickListener {

    private YYTextView messageText;
    private YYTextView timeView;
    private View shareContainer;
    private RoundImageView shareImageView;

    public RedPacketInviteSendHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        messageText = itemView.findViewById(R.id.tv_txt_msg);
        timeView = itemView.findViewById(R.id.tv_time);
        // shareContainer and shareImageView are both bound to share_img, so the tap and long-press
        // handlers sit on the image itself.
        shareContainer = itemView.findViewById(R.id.share_img);
        shareImageView = itemView.findViewById(R.id.share_img);
        itemView.findViewById(R.id.ll_bg_img).setBackgroundResource(BubbleBackgroundRes.INSTANCE.sendBackgroundRes());
    }

    public static BaseItemBinder<ChatMessageData, RedPacketInviteSendHolder> createBinder(IMvpContext context) {
        return new BaseItemBinder<ChatMessageData, RedPacketInviteSendHolder>() {
            @NonNull
            @Override
            protected RedPacketInviteSendHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                RedPacketInviteSendHolder sendHolder = new RedPacketInviteSendHolder(inflater
                        .inflate(R.layout.layout_item_im_red_packet_invite_send, parent, false), context);

                return sendHolder;
            }
        };
    }

    /**
     * There is no null check, so data and its dbMessage must be non-null or the room name lookup
     * throws NullPointerException.
     */
    public void updateItem(final ChatMessageData data) {
        super.setData(data);
        setFormatTimeInfo(timeView, data);

        messageText.setText(data.dbMessage.getRoomName());

        // The image is loaded only when the URL is non-empty.
        if (StringUtils.isNotEmpty(data.dbMessage.getImageUrl())) {
            ImageLoader.loadImage(shareImageView, data.dbMessage.getImageUrl());
        }

        shareContainer.setTag(R.id.chat_message_data, data);
        // A tap passes the same arguments as the receive holder: room id, password token, false,
        // reserve2, uid and room source.
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getEventCallback() != null) {
                    getEventCallback().onSendResult(data.dbMessage.getRoomId(), data.dbMessage.getRoomPwdToken(), false, data.dbMessage.getReserve2(), data.dbMessage.getUid(), data.dbMessage.getRoomSource());
                }
            }
        });

        //长按菜单
        shareContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getEventCallback() != null) {
                    getEventCallback().onMessageMenu(data, v);
                }
                // Reporting the long press as handled stops a click from being delivered as well.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Reports the uid of the tagged view's message with the constant 8. shareContainer carries
        // the tag set in updateItem.
        if (v.getTag(R.id.chat_message_data) instanceof ChatMessageData) {
            if (getEventCallback() != null) {
                getEventCallback().onTimeUpdate(((ChatMessageData) v.getTag(R.id.chat_message_data)).dbMessage.getUid(), 8);
            }
        }
    }

    @Override
    public void setData(Object data) {
        updateItem((ChatMessageData) data);
    }

}
