package com.yy.appbase.im

/**
 * What happens on a chat page that other parts follow: a message sent (and sent successfully) and
 * a game invite made, each with the peer's uid. Each does nothing unless overridden.
 */
interface OnImLifeListener {
    fun onSendMsgEvent(targetUid: Long, content: String) {
    }

    fun onInvitePkEvent(targetUid: Long, gameId: String) {
    }

    /**
     * Only for a message that went through; onSendMsgEvent is for every send.
     */
    fun onSendMsgSuccessEvent(targetUid: Long, content: String) {
    }
}
