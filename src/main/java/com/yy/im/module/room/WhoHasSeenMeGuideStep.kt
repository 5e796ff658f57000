package com.yy.im.module.room

/**
 * How far the guide of a chat opened from the who-has-seen-me list has gone with one user (kept
 * by WhoHasSeenMeStore): first a game recommendation (or the user's post), then the break-ice
 * notice.
 */
enum class WhoHasSeenMeGuideStep(val value: Int) {
    /**
     * The value orders the steps: 1 comes before 2.
     */
    FIRST_GAME_RECOMMEND(1),
    SECOND_BREAK_ICE_NOTICE(2)
}
