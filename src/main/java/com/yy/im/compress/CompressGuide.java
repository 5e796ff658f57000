package com.yy.im.compress;

import com.yy.base.utils.SettingFlags;

/** The add-friend guide over the friend list's title bar: shown once per install. */
public class CompressGuide {
    /**
     * The key is what the settings remember; a different key shows the guide again to everyone who
     * already saw it.
     */
    public static final GuideState state = new GuideState("key_add_friend_guide_shown");

    /** Whether a guide is still to be shown, kept in the settings under key. */
    public static class GuideState {
        private final String key;

        GuideState(String key) {
            this.key = key;
        }

        public boolean shouldShow() {
            // An unset key reads as not yet shown.
            return !SettingFlags.getBoolean(key, false);
        }

        public void markShown() {
            SettingFlags.setBoolean(key, true);
        }
    }
}
