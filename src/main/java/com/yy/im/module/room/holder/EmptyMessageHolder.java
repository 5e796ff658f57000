/*
 * Renders a blank, full-width chat row whose height comes from the message content, serving as a
 * spacer in the message list. createBinder supplies a RecyclerView item binder whose two creation
 * hooks both inflate the same layout through createHolder. bindMessage sizes the row each time it
 * is bound.
 */
package com.yy.im.module.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.base.logger.MLog;
import com.yy.base.utils.ResolutionUtils;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;

public class EmptyMessageHolder extends ChatBaseHolder {

    private View emptyView;

    public static BaseItemBinder<ChatMessageData, EmptyMessageHolder> createBinder(IMvpContext mvpContext) {
        return new BaseItemBinder<ChatMessageData, EmptyMessageHolder>() {
            @NonNull
            protected EmptyMessageHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected RecyclerView.ViewHolder onCreateViewHolder_2(@NonNull LayoutInflater inflater,
                                                               @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected EmptyMessageHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new EmptyMessageHolder(
                        inflater.inflate(R.layout.layout_item_dress_empty_msg, parent, false), mvpContext
                );
            }
        };
    }

    public EmptyMessageHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        // The whole item view is the spacer, so its layout params are replaced directly.
        emptyView = itemView;
    }

    @Override
    public void setData(Object data) {
       bindMessage((ChatMessageData) data);
    }

    public void bindMessage(ChatMessageData data) {
        super.setData(data);

        // Null data or message returns early and leaves the row at whatever height it was last
        // given.
        if (data == null || data.message == null) {
            return;
        }

        ImMessageDBBean message = data.message;

        int height = 0;

        // the message content carries the item height
        try {
            // Null or non-numeric content throws here and leaves height at 0. The number is used
            // as pixels with no dp conversion, so "120" gives a 120 px row.
            height = Integer.valueOf(message.getContent());
        } catch (Exception e) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ChatEmptyMessageHolder", " Integer ex: %s", e);
            }
        }

        // Zero, negative or unparsable heights fall back to 45 dp, so "-5" and "abc" both yield
        // dip2Px(45).
        if (height <= 0) {
            height = ResolutionUtils.dip2Px(45.0F);
        }

        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
