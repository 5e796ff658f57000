package com.yy.hiyo.channel.base.bean.unreadmsg;

import com.hummer.im.service.RoamingService;

/**
 * The channel module's listener for unread-message changes. It is handed to
 * ICIMService.addRoamingCahtListener, which registers it with the IM SDK as a roaming listener.
 */
public interface IChannelUnreadMsgNotifyCallbak extends RoamingService.RoamingChatListener {
}
