/*
 * Displays a text-and-picture message sent by the current user. It reuses all binding from
 * BaseTxtPicHolder and differs only in its layout and the outgoing bubble background. createBinder
 * gives the message list a binder whose two creation hooks both build the holder from the send
 * layout.
 */
package com.yy.im.module.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.BubbleBackgroundRes;
import com.yy.im.model.ChatMessageData;

public class TxtPicSendHolder extends BaseTxtPicHolder {

    public static BaseItemBinder<ChatMessageData, TxtPicSendHolder> createBinder(IMvpContext mvpContext) {
        return new BaseItemBinder<ChatMessageData, TxtPicSendHolder>() {
            @NonNull
            protected TxtPicSendHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected RecyclerView.ViewHolder onCreateViewHolder_2(@NonNull LayoutInflater inflater,
                                                               @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected TxtPicSendHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                // attachToRoot is false, so the list adds the row to its parent rather than the
                // inflater.
                return new TxtPicSendHolder(
                        inflater.inflate(R.layout.im_common_txt_pic_send_item, parent, false), mvpContext
                );
            }
        };
    }

    public TxtPicSendHolder(View v, IMvpContext ctx) {
        super(v, ctx);
        View contentView = v.findViewById(R.id.content);
        // Set once in the constructor, since the sent bubble does not change between binds.
        contentView.setBackgroundResource(BubbleBackgroundRes.INSTANCE.getSentBackground());
    }
}
