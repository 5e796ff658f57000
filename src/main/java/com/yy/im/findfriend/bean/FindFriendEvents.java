/*
 * Holds only the Listener callbacks through which the window's rows and gestures reach the
 * controller.
 */
package com.yy.im.findfriend.bean;

import android.view.ViewGroup;

/** What the play-with-friends window tells its controller. */
public class FindFriendEvents {
    public interface Listener {
        void onGuideItemClick(GuideItem item, int position);

        void onGuideBannerClick(Guide guide, int position);

        void onChannelItemClick(ChannelItem item);

        void onSearchClick();

        /**
         * The invite row passes 1.
         */
        void onShareClick(int shareType);

        void onFriendItemClick(FindFriendModel model, int position);

        void onFriendHeadClick(FindFriendModel model, int position);

        void onOnlineFriendClick(FindFriendModel model, int position);

        /** Pulled to refresh. */
        void onRefreshRequest();

        void onPopToggle(boolean isOpen);

        void onGameWithFriendClick();

        void onCreateGroupClick();

        /**
         * The adapter position of the first visible row, sent on every scroll callback, even when
         * it is unchanged.
         */
        void onFirstVisibleChanged(int firstVisibleChild);

        /**
         * The window passes the same hidden FrameLayout as both arguments.
         */
        void onLoadAd(ViewGroup container, ViewGroup adParent);
    }
}
