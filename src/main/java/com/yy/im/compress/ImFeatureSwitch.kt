package com.yy.im.compress

import com.yy.base.utils.SettingFlags

/**
 * Whether the chats tab shows its room recommendation entrance. The switch is a setting
 * ("key_im_recommend_entrance", on unless set off), read again each time the tab shows, so a
 * change takes effect on the next show.
 */
object ImFeatureSwitch {
    private const val KEY_RECOMMEND_ENTRANCE = "key_im_recommend_entrance"

    /**
     * This is read once, when the object is first used, and kept until the next onPageShow.
     */
    private var enabled = SettingFlags.getBoolean(KEY_RECOMMEND_ENTRANCE, true)

    fun isEnabled(): Boolean = enabled

    fun shouldHideRecommendEntrance(): Boolean = !enabled

    fun onPageShow() {
        // Re-read on each show, so a change made while the tab was hidden applies now.
        enabled = SettingFlags.getBoolean(KEY_RECOMMEND_ENTRANCE, true)
    }

    /** Nothing is held while the tab shows, so there is nothing to let go of. */
    fun onPageHide() {
    }
}
