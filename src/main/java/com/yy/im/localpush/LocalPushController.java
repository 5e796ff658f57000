package com.yy.im.localpush;

import com.yy.im.session.SessionItem;

/**
 * @Description IM 本地推送业务
 */
public class LocalPushController {
    /**
     * Sends the configured common IM messages; the callback argument is not kept.
     */
    private ImCommonMsgPresenter presenter;

    public LocalPushController(SessionItem.SessionItemCallback callback) {
        presenter = new ImCommonMsgPresenter();
    }

    /**
     * Only the first call does anything, because the presenter remembers it has run.
     */
    public void start() {
        // The messages it sends reach the user as notifications while the app is in the background.
        LocalPushNotifier.register();
        presenter.judgeNeedSendCommonMsg();
    }
}
