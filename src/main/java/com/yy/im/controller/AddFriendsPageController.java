/*
 * Turns both entry points into one OPEN_NEW_ADD_FRIENDS_PAGE message: the message path forwards
 * its arg1 as the source, while the notification path sends the message with no arguments.
 */
package com.yy.im.controller;

import android.os.Message;

import com.yy.appbase.core.DefaultWindowController;
import com.yy.framework.core.Environment;
import com.yy.framework.core.Notification;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.im.messagedefs.ChatNotificationDef;

/**
 * The older entries of the add-friends page (OPEN_ADD_FRIENDS_PAGE, ADD_FRIENDS_PAGE_NOTIFY): they
 * open the add-friends page (OPEN_NEW_ADD_FRIENDS_PAGE), passing where they were opened from.
 */
public class AddFriendsPageController extends DefaultWindowController {

    public AddFriendsPageController(Environment environment) {
        super(environment);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class handles the message first; the forward is added on top.
        super.handleMessage(msg);
        if (msg.what == ImBaseMsgDef.OPEN_ADD_FRIENDS_PAGE) {
            // arg1 carries the entry's source through unchanged; arg2 is 0 and no object is
            // attached.
            sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE, msg.arg1, 0, null);
        }
    }

    @Override
    public void notify(Notification notification) {
        super.notify(notification);
        if (notification.id == ChatNotificationDef.ADD_FRIENDS_PAGE_NOTIFY) {
            sendMessage(ImBaseMsgDef.OPEN_NEW_ADD_FRIENDS_PAGE);
        }
    }
}
