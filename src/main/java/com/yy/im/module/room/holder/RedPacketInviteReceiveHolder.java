/*
 * Shows a received invite red-packet message on the receive-side bubble: the sender avatar with a
 * head frame, the room name as text, an optional share image and the time. updateItem, reached
 * through setData, wires the bubble so a tap reports the room through onSendResult and a long
 * press opens the message menu; a tap on the avatar reports the sender uid through onClick. It
 * also adds a Kvo binding on the other user's HeadFrameType, whose updates reach
 * onOtherHeadFrameTypeUpdate and set the frame URL from IHonorService's cache.
 */
package com.yy.im.module.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.yy.appbase.kvo.HeadFrameType;
import com.yy.appbase.service.IHonorService;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.appbase.ui.widget.headframe.HeadFrameImageView;
import com.yy.appbase.ui.widget.image.RoundImageView;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.base.imageloader.ImageLoader;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.base.utils.StringUtils;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.BubbleBackgroundRes;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;

/**
 * 邀请好友红包消息接收方holder
 */
public class RedPacketInviteReceiveHolder extends ChatBaseHolder implements View.OnClickListener {

    private HeadFrameImageView avatarView;
    private YYTextView messageText;
    private YYTextView timeView;
    private View bgView;
    private RoundImageView shareImageView;

    /**
     * bgView and the background call below refer to the same ll_bg_img view, whose receive bubble
     * resource comes from BubbleBackgroundRes.
     */
    public RedPacketInviteReceiveHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        avatarView = itemView.findViewById(R.id.iv_user_avatar);
        messageText = itemView.findViewById(R.id.tv_txt_msg);
        timeView = itemView.findViewById(R.id.tv_time);
        bgView = itemView.findViewById(R.id.ll_bg_img);
        shareImageView = itemView.findViewById(R.id.share_img);
        itemView.findViewById(R.id.ll_bg_img).setBackgroundResource(BubbleBackgroundRes.INSTANCE.receiveBackgroundRes());

    }

    public static BaseItemBinder<ChatMessageData, RedPacketInviteReceiveHolder> createBinder(IMvpContext context) {
        return new BaseItemBinder<ChatMessageData, RedPacketInviteReceiveHolder>() {
            @NonNull
            @Override
            protected RedPacketInviteReceiveHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                RedPacketInviteReceiveHolder receiveHolder = new RedPacketInviteReceiveHolder(inflater
                        .inflate(R.layout.layout_item_im_red_packet_invite_receive, parent, false), context);
                return receiveHolder;
            }
        };
    }

    /**
     * super.setData runs before the null check, so the base class receives the item even when the
     * rest of the bind is skipped.
     */
    public void updateItem(final ChatMessageData data) {
        super.setData(data);
        if (data == null || data.dbMessage == null) {
            return;
        }

        // 公共消息账号使用固定头像
        if (data.dbMessage.getUid() == 10L) {
            avatarView.getCircleImageView().setImageResource(R.drawable.icon_public_msg_avatar);
        } else {
            showAvatar(avatarView.getCircleImageView(), getUserInfo(data.dbMessage.getUid()));
        }


        setFormatTimeInfo(timeView, data);
        // The tag lets onClick recover the message from the clicked view, and this holder itself
        // is the avatar's listener.
        avatarView.setTag(R.id.chat_message_data, data);
        avatarView.setOnClickListener(this);
        messageText.setText(data.dbMessage.getRoomName());

        // The image is loaded only when the URL is non-empty.
        if (StringUtils.isNotEmpty(data.dbMessage.getImageUrl())) {
            ImageLoader.loadImage(shareImageView, data.dbMessage.getImageUrl());
        }

        bgView.setTag(R.id.chat_message_data, data);
        // A tap passes the room id, password token, false, reserve2, sender uid and room source to
        // the event callback, and does nothing when no callback is set.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getEventCallback() != null) {
                    getEventCallback().onSendResult(data.dbMessage.getRoomId(), data.dbMessage.getRoomPwdToken(), false, data.dbMessage.getReserve2(), data.dbMessage.getUid(), data.dbMessage.getRoomSource());
                }
            }
        });

        //长按菜单
        bgView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getEventCallback() != null) {
                    getEventCallback().onMessageMenu(data, v);
                }
                // Returning true consumes the long click, so the click listener does not also fire.
                return true;
            }
        });

        // The binding is made only when the base class supplies a HeadFrameType. The string must
        // equal the name of the annotated callback below.
        HeadFrameType headFrameType = getOtherHeadFrameType();
        if (headFrameType != null) {
            Kvo.addKvoBinding(headFrameType, this, "onOtherHeadFrameTypeUpdate");
        }
    }

    /**
     * 供kvo回调调用 不能混淆，禁止修改方法名
     * @param e kvo
     */
    @KvoMethodAnnotation(name = "headFrameType", sourceClass = HeadFrameType.class)
    public void onOtherHeadFrameTypeUpdate(KvoEventIntent e) {
        if (avatarView != null) {
            // The event source is cast to HeadFrameType and its value narrowed to int, which is
            // the key for the cached frame URL lookup.
            int headFrame = (int) ((HeadFrameType) e.source()).headFrameType;
            IHonorService service = getServiceManager().getService(IHonorService.class);
            String headFrameUrl = service.getHeadFrameUrlFromCache(headFrame);
            avatarView.setHeadFrame(headFrameUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // Only a view tagged with a ChatMessageData reports, and here that is the avatar. Its
        // sender uid is passed with the constant 8.
        if (v.getTag(R.id.chat_message_data) instanceof ChatMessageData) {
            if (getEventCallback() != null) {
                getEventCallback().onTimeUpdate(((ChatMessageData) v.getTag(R.id.chat_message_data)).dbMessage.getUid(), 8);
            }
        }
    }

    @Override
    public void setData(Object data) {
        // The cast throws ClassCastException for anything other than a ChatMessageData.
        updateItem((ChatMessageData) data);
    }

}
