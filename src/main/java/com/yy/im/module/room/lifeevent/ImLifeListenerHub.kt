/*
 * Passes each chat life event on to every registered listener, and is itself the dispatcher those
 * listeners register with. Listeners are kept in a set, so adding one twice leaves a single entry.
 * Delivery follows mutableSetOf's insertion order.
 */
package com.yy.im.module.room.lifeevent

import com.yy.appbase.im.ImLifeEventDispatcher
import com.yy.appbase.im.OnImLifeListener

class ImLifeListenerHub : ImLifeEventDispatcher, OnImLifeListener {
    private val listeners = mutableSetOf<OnImLifeListener>()
    override fun addOnImLifeListener(listener: OnImLifeListener) {
        listeners.add(listener)
    }

    override fun removeOnImLifeListener(listener: OnImLifeListener) {
        listeners.remove(listener)
    }

    override fun onSendMsgEvent(targetUid: Long, content: String) {
        listeners.forEach { it.onSendMsgEvent(targetUid, content) }
    }

    override fun onInvitePkEvent(targetUid: Long, gameId: String) {
        listeners.forEach { it.onInvitePkEvent(targetUid, gameId) }
    }

    override fun onSendMsgSuccessEvent(targetUid: Long, content: String) {
        // The interface default runs first, then each registered listener gets the same target and
        // content.
        super.onSendMsgSuccessEvent(targetUid, content)
        listeners.forEach {
            it.onSendMsgSuccessEvent(targetUid, content)
        }
    }
}
