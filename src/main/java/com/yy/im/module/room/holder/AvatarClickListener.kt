/*
 * Forwards an avatar tap to the holder's event callback as a time update carrying the message's
 * uid and the value 8.
 */
package com.yy.im.module.room.holder

import android.view.View
import com.yy.appbase.data.ImMessageDBBean

internal class AvatarClickListener(private val bean: ImMessageDBBean, private val holder: GameCardLeftHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.eventCallback?.onTimeUpdate(bean.uid, 8)
    }
}
