package com.yy.hiyo.im;

import com.yy.framework.core.NotificationDef;

/** The notifications of the find-friends (play with friends) page. */
public class FindFriendNotificationDef {
    /** Loads the home friend list again. */
    public static final int GET_HOME_FRIEND_LIST = NotificationDef.generateNotificationID();
}
