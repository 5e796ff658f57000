package com.yy.im.addfriend;

import com.yy.framework.core.ui.dialog.frame.DialogLinkManager;
import com.yy.hiyo.im.base.FriendRedPointBean;

/** The add-friends page: what its view asks of the presenter, and what the presenter tells it. */
public interface AddFriendContract {

    /** The presenter, as the page's view sees it. */
    interface ContractView {
        /**
         * The presenter sends red point changes to this listener.
         */
        void setListener(ContractListener listener);

        /** An entry was tapped: 1 contacts, 2 Facebook, 3 Zalo. */
        void onAddFriendClick(int type);

        /**
         * The controller calls this after setListener, so the result has somewhere to go.
         */
        void refreshRedPoint();

        void setDialogManager(DialogLinkManager dialogManager);

        /** Where the page was opened from, for its reports. */
        void setReportSource(int source);
    }

    /** The page's view, as the presenter tells it. */
    interface ContractListener {
        /**
         * The page hides its red point when this is null or not to be shown.
         */
        void onRedPointChanged(FriendRedPointBean redPointBean);
    }
}
