package com.yy.im.findfriend;

import com.yy.im.findfriend.bean.FindFriendEvents;
import com.yy.im.findfriend.bean.Guide;

import java.util.ArrayList;
import java.util.List;

/** The permission guide pages (GuidePagerAdapter) and where their taps go. */
class PermissionGuides {

    /** The guides shown, and the listener a guide's tap reaches (onGuideBannerClick). */
    static class GuideHost {
        /**
         * Starts empty; whoever builds the host fills it.
         */
        final List<Guide> guides = new ArrayList<>();
        final FindFriendEvents.Listener listener;

        GuideHost(FindFriendEvents.Listener listener) {
            this.listener = listener;
        }

        void onGuideClick(Guide guide, int position) {
            // listener must not be null; the position is passed through as given.
            listener.onGuideBannerClick(guide, position);
        }
    }
}
