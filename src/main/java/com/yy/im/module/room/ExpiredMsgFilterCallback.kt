/*
 * Takes the batch of stored messages that MyBox loads and picks the one the session should now
 * show. It then calls the supplied update or delete lambda, and any exception from either is only
 * logged.
 */
package com.yy.im.module.room

import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.base.logger.MLog
import com.yy.im.model.ChatSession

/**
 * Updates the session with its newest message that is neither the given one nor expired,
 * or deletes the given message when no such message is left.
 */
internal class ExpiredMsgFilterCallback<T>(
    private val filter: ExpiredMsgFilter,
    private val expiredMessages: List<ImMessageDBBean>,
    private val delete: (ImMessageDBBean) -> Unit,
    private val update: (ChatSession<*>, ImMessageDBBean) -> Unit,
    private val message: ImMessageDBBean,
    private val session: ChatSession<*>
) : MyBox.IGetItemsCallBack<ImMessageDBBean> {

    override fun onLoaded(list: ArrayList<ImMessageDBBean?>) {
        // A message counts as expired if it equals an entry in expiredMessages or shares its id,
        // provided that id is nonzero. Id 0 never matches by id.
        val expired: ImMessageDBBean.() -> Boolean = {
            expiredMessages.any { it == this || it.id != 0L && it.id == id }
        }
        // Nulls are dropped. Among same-session messages that aren't the given one and aren't
        // expired, the latest sendTime wins, and on a tie the first in the list is kept.
        val newList = list
            .filterNotNull()
            .filter {
                it.sessionId == message.sessionId &&
                    !filter.isSameMessageOf(it, message) &&
                    !it.expired()
            }
            .maxByOrNull { it.sendTime }

        try {
            if (null == newList) {
                delete(message)
            } else {
                update(session, newList)
            }
        } catch (e: Exception) {
            MLog.error("ExpiredMsgFilter", "findAndUpdateLastMsg", e)
        }
    }

}
