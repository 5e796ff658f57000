/*
 * Shows a big face the current user sent, adding a send-time label and a long-press menu to the
 * animation that BigFaceHolder handles. createBinder inflates the send layout for the list.
 * bindContent runs the parent's face loading before filling in the time text.
 */
package com.yy.im.module.room.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yy.appbase.ui.adapter.BaseItemBinder;
import com.yy.base.memoryrecycle.views.YYTextView;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;

public class SendBigFaceHolder extends BigFaceHolder {

    private YYTextView timeView;

    public static BaseItemBinder<ChatMessageData, SendBigFaceHolder> createBinder(IMvpContext mvpContext) {
        return new BaseItemBinder<ChatMessageData, SendBigFaceHolder>() {
            @NonNull
            protected SendBigFaceHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected RecyclerView.ViewHolder onCreateViewHolder_2(@NonNull LayoutInflater inflater,
                                                               @NonNull ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            @NonNull
            protected SendBigFaceHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new SendBigFaceHolder(
                        inflater.inflate(R.layout.item_send_big_emoji, parent, false), mvpContext
                );
            }
        };
    }

    public SendBigFaceHolder(View itemView, IMvpContext ctx) {
        super(itemView, ctx);
        timeView = itemView.findViewById(R.id.tv_time);
        // The long-press handler reads the message from the svgaView tag that
        // BigFaceHolder.bindContent sets, so it only acts after a bind.
        svgaView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (v.getTag(R.id.chat_message_data) instanceof ChatMessageData) {
                    if (getEventCallback() != null) {
                        getEventCallback().onMessageMenu((ChatMessageData) v.getTag(R.id.chat_message_data), v);
                    }
                    // The press is consumed whenever a message is bound, even if no event callback
                    // is registered to open the menu.
                    return true;

                }
                // No message tag is set yet, so the event is left for other handlers.
                return false;
            }
        });

    }

    @Override
    public void setData(final Object data) {
        // Routes list binding through bindContent so the time label is filled along with the face.
        bindContent((ChatMessageData) data);
    }

    @Override
    public void bindContent(ChatMessageData data) {
        super.bindContent(data);
        setFormatTimeInfo(timeView, data);
    }
}
