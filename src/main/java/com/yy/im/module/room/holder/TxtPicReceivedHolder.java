/*
 * Displays a received text-and-picture message in a chat row, with the incoming bubble background
 * and the sender's avatar inside a head frame. bindMessage lets BaseTxtPicHolder bind the content
 * first. It then looks up the sender by uid, draws the avatar, and sends avatar clicks to this
 * holder's click handling. When a HeadFrameType is available, a Kvo binding makes later changes to
 * its headFrameType field call onOtherHeadFrameTypeUpdate. That method swaps in the frame image
 * URL taken from the honor service cache.
 */
package com.yy.im.module.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.kvo.HeadFrameType;
import com.yy.appbase.service.IHonorService;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.appbase.ui.widget.headframe.HeadFrameImageView;
import com.yy.base.event.kvo.Kvo;
import com.yy.base.event.kvo.KvoEventIntent;
import com.yy.base.event.kvo.KvoMethodAnnotation;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.BubbleBackgroundRes;
import com.yy.im.model.ChatMessageData;

public class TxtPicReceivedHolder extends BaseTxtPicHolder {

    private HeadFrameImageView avatarView;

    public static BaseItemBinder<ChatMessageData, TxtPicReceivedHolder> createBinder(IMvpContext mvpContext) {
        return new BaseItemBinder<ChatMessageData, TxtPicReceivedHolder>() {
            @NonNull
            protected TxtPicReceivedHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected RecyclerView.ViewHolder onCreateViewHolder_2(@NonNull LayoutInflater inflater,
                                                               @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected TxtPicReceivedHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new TxtPicReceivedHolder(
                        inflater.inflate(R.layout.im_common_txt_pic_received_item, parent, false), mvpContext
                );
            }
        };
    }

    public TxtPicReceivedHolder(View v, IMvpContext ctx) {
        super(v, ctx);
        avatarView = v.findViewById(R.id.iv_user_avatar);
        View contentView = v.findViewById(R.id.content);
        // The bubble background is fixed for this layout, so it is set once at creation rather
        // than on every bind.
        contentView.setBackgroundResource(BubbleBackgroundRes.INSTANCE.getReceivedBackground());
    }

    @Override
    public void setData(Object data) {
       bindMessage((ChatMessageData) data);
    }

    @Override
    public void bindMessage(ChatMessageData chatMessageData) {
        super.bindMessage(chatMessageData);
        final UserInfoBean userInfo = getUserInfo(chatMessageData.message.getUid());
        showAvatar(avatarView.getCircleImageView(), userInfo);
        avatarView.setTag(R.id.chat_message_data, chatMessageData);
        avatarView.setOnClickListener(this);

        HeadFrameType otherHeadFrameType = getOtherHeadFrameType();
        // With no HeadFrameType, no binding is made and the frame is not updated from here.
        if (otherHeadFrameType != null) {
            Kvo.addKvoBinding(otherHeadFrameType, this, "onOtherHeadFrameTypeUpdate");
        }
    }

    @KvoMethodAnnotation(name = "headFrameType", sourceClass = HeadFrameType.class)
    public void onOtherHeadFrameTypeUpdate(KvoEventIntent intent) {
        // Skips the update if the avatar view was not found in the layout.
        if (null != avatarView) {
            HeadFrameType type = (HeadFrameType) intent.source();
            // The headFrameType value is narrowed to an int frame id, which keys the cached frame
            // URL lookup.
            int frameId = (int) type.headFrameType;
            IHonorService honorService = getServiceManager().getService(IHonorService.class);
            String headFrameUrl = honorService.getHeadFrameUrlFromCache(frameId);

            avatarView.setHeadFrame(headFrameUrl);
        }
    }
}
