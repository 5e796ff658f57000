/*
 * Base row for game cards. It binds the game's name from content and its icon from reserve2 onto a
 * card, adds the time header, and forwards card taps to the page's onContentClick.
 */
package com.yy.im.module.room.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.base.imageloader.ImageLoader;
import com.yy.hiyo.mvp.base.IMvpContext;
import com.yy.im.R;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.refactor.BaseImMsgCallback;

/**
 * Base of the game card rows: the game's icon (reserve2) and name (content) in a card; a tap on
 * the card goes to the page's click handler.
 */
public class ChatGameBaseHolder extends ChatBaseHolder {
    protected final TextView timeView;
    protected final ImageView gameIconView;
    protected final TextView gameNameView;
    protected final View cardView;

    public ChatGameBaseHolder(View itemView, IMvpContext mvpContext) {
        super(itemView, mvpContext);
        timeView = itemView.findViewById(R.id.tv_time);
        gameIconView = itemView.findViewById(R.id.iv_game_icon);
        gameNameView = itemView.findViewById(R.id.tv_game_name);
        cardView = itemView.findViewById(R.id.content);
        // The handler and the message are read at tap time, so a recycled card acts on the message
        // it currently shows.
        cardView.setOnClickListener(v -> {
            BaseImMsgCallback callback = getEventCallback();
            if (callback != null && getMessageData() != null) {
                callback.onContentClick(v, getMessageData());
            }
        });
    }

    public void bindData(ChatMessageData data) {
        // This must be super.setData: this class's setData calls bindData, so calling it here
        // would recurse.
        super.setData(data);
        setFormatTimeInfo(timeView, data);
        if (data == null || data.message == null) {
            return;
        }
        gameNameView.setText(data.message.getContent());
        // The placeholder is set before loading so a recycled card does not show the previous
        // game's icon in the meantime.
        gameIconView.setImageResource(R.drawable.bg_im_row_card);
        ImageLoader.loadImage(gameIconView, data.message.getReserve2());
    }

    @Override
    public void setData(Object data) {
        bindData((ChatMessageData) data);
    }
}
