/*
 * Stores a per-user guide step in the default shared preferences, keyed by uid. getStep returns -1
 * when nothing is stored or preferences are unavailable.
 */
package com.yy.im.module.room

import com.yy.base.utils.SharedPreferencesUtils

object WhoHasSeenMeStore {
    fun saveStep(uid: Long, step: WhoHasSeenMeGuideStep) {
        SharedPreferencesUtils.getDefaultPrf()?.let {
            it.edit()?.putInt("who_has_seen_me $uid", step.value)?.apply()
        }
    }

    fun getStep(uid: Long): Int {
        return SharedPreferencesUtils.getDefaultPrf()?.let {
            it.getInt("who_has_seen_me $uid", -1)
        } ?: -1
    }

}
