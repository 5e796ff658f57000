package com.yy.im.model;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.utils.ResourceUtils;
import com.yy.im.R;

/**
 * The session of a one-to-one chat with another user, shown from its last message.
 */
public class SingleChatSession2 extends ChatSession<ImMessageDBBean> {
    private String giftIcon;

    public SingleChatSession2(ImMessageDBBean lastMessage) {
        super(0, lastMessage);
    }

    @Override
    public void refreshData() {
        ImMessageDBBean message = getLastMessage();
        setSessionId(message.getSessionId());
        setSummary(message.getContent());
    }

    /** Shows a gift message (its icon and count) as the last message. */
    public void bindGiftMessage(String giftIcon, int giftCount) {
        this.giftIcon = giftIcon;
        setSummary(ResourceUtils.getString(R.string.summary_im_send_gift, String.valueOf(giftCount)));
    }

    /** The icon of the gift the last message sent; null when it sent none. */
    public String getGiftIcon() {
        return giftIcon;
    }
}
