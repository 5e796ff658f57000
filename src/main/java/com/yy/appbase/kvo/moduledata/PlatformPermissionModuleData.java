package com.yy.appbase.kvo.moduledata;

import com.yy.appbase.kvo.CheckStatus;
import com.yy.appbase.kvo.FindFriend;
import com.yy.base.event.kvo.KvoSource;

import java.util.ArrayList;
import java.util.List;

/** The data of PlatformPermissionModule: where each bindable account stands. */
public class PlatformPermissionModuleData extends KvoSource {
    public final CheckStatus facebookState = new CheckStatus();
    public final CheckStatus zaloState = new CheckStatus();
    public final CheckStatus contactState = new CheckStatus();
    public final CheckStatus locationState = new CheckStatus();
    /** The friends found from every source (FindFriend), set by each load. */
    public List<FindFriend> findFriendList = new ArrayList<>();
    /** How the last load of findFriendList went. */
    public final ListStatus friendsListStatus = new ListStatus();

    /** How a list load went. */
    public static class ListStatus extends KvoSource {
        public static final int NONE = 0;
        public static final int SUCCESS = 1;
        public static final int FAIL = 2;
        /**
         * Stays NONE until the first load ends; a failed load sets FAIL.
         */
        public int state = NONE;

        public boolean isSuccess() {
            // FAIL and NONE both read as not successful.
            return state == SUCCESS;
        }
    }
}
