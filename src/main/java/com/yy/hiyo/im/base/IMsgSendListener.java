package com.yy.hiyo.im.base;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.hiyo.im.base.data.INewImData;

/** Told when the signed-in user sends a one-to-one message. */
public interface IMsgSendListener {
    /** A message goes out as param; msgBean is its stored row, null when it is not kept. */
    void onSendOldMsg(ImMsgReqParam param, ImMessageDBBean msgBean);

    /** A message made as a NewImData goes out. */
    void onSendMsg(INewImData data);
}
