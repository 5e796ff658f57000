/*
 * Notified when invite visibility changes, with an animation code.
 */
package com.yy.im.module.room.refactor.callback

interface InviteStateListener {
    fun onInviteChanged(
        show: Boolean,
        anim: Int
    )
}
