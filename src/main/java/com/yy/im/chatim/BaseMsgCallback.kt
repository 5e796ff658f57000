/*
 * Turns row events from BaseImMsgCallback into calls on a MsgUiCallback. Long press and the
 * message menu both become onMessageLongClick, content taps become onMessageClick, link taps
 * become onOpenUrl, and avatar taps become onUserClick. The secondary constructor wraps an
 * OfficialMessageActionListener in an anonymous MsgUiCallback, so that listener drives the same
 * overrides. getMessageList reads the messages through the same callback.
 */
package com.yy.im.chatim

import android.view.View
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.RoomUserListCallbacks
import com.yy.im.module.room.callback.MsgUiCallback
import com.yy.im.module.room.callback.OfficialMessageActionListener
import com.yy.im.module.room.utils.MessageActionUtils
import com.yy.im.module.room.data.OfficialGamePushInfo
import com.yy.im.module.room.refactor.BaseImMsgCallback

/**
 * The rows' events on an official account's chat page, handed to its controller (MsgUiCallback).
 */
open class BaseMsgCallback(private val callback: MsgUiCallback) : BaseImMsgCallback() {

    /** The official message page's controller, which names the same requests its own way. */
    constructor(listener: OfficialMessageActionListener) : this(object : MsgUiCallback {
        // Each member forwards to the listener's equivalently acting method; only the names
        // differ.
        override fun loadSessionMessages(sessionId: String?, callback: RoomUserListCallbacks.UserListCallback?) =
            listener.loadMessages(sessionId, callback)
        override fun getMessages(): MutableList<IIMdata>? = listener.messageList
        override fun onBackClick(view: View?) = listener.closeOfficialWindow(view)
        override fun onMessageClick(view: View?, data: ChatMessageData?) = listener.handleMessageClick(view, data)
        override fun onMessageLongClick(view: View?, data: ChatMessageData?) = listener.showMessageMenu(view, data)
        // from is dropped and the URL goes through onOpenUrl, so jumps are tracked as well as
        // opened.
        override fun onJump(url: String?, from: String?) = onOpenUrl(url)
        // The URL is tracked before MessageActionUtils handles it.
        override fun onOpenUrl(url: String?) {
            listener.trackJumpUrl(url)
            MessageActionUtils.handleOpenUrl(url)
        }
        override fun onMenuClick() = MessageActionUtils.handleMenuClick()
        override fun onUserClick(uid: Long?) = listener.reportUid(uid)
        override fun onCopyText(text: String?) = MessageActionUtils.handleCopyText(text)
        // The view lifecycle hooks do nothing for this listener.
        override fun onViewCreated() {}
        override fun onViewShown() {}
        override fun onViewHidden() {}
    })

    override fun onMessageLongPress(container: View?, messageData: ChatMessageData?) {
        callback.onMessageLongClick(container, messageData)
    }

    /**
     * The base passes data first, while the callback takes the view first; the arguments are
     * swapped to match.
     */
    override fun onMessageMenu(data: ChatMessageData?, clickView: View?) {
        callback.onMessageLongClick(clickView, data)
    }

    override fun onContentClick(clickView: View?, messageData: ChatMessageData?) {
        callback.onMessageClick(clickView, messageData)
    }

    override fun onLinkClick(url: String?) {
        callback.onOpenUrl(url)
    }

    override fun onAvatarClick(clickView: View?, messageData: ChatMessageData?) {
        // A null message or message data passes a null uid on to onUserClick.
        callback.onUserClick(messageData?.message?.uid)
    }

    /** The rows report an avatar tap as onTimeUpdate(uid, 8). */
    override fun onTimeUpdate(id: Long, delta: Int) {
        // Any delta other than 8 is ignored.
        if (delta == 8) {
            callback.onUserClick(id)
        }
    }

    override fun onOfficialPush(messageData: ChatMessageData?, position: Int, pushInfoBean: OfficialGamePushInfo?) {
        // Push rows open their message's jumpUrl with "official_push" as from. Through the
        // listener wrapper, that from value is dropped.
        callback.onJump(messageData?.message?.jumpUrl, "official_push")
    }

    override fun getMessageList(): MutableList<IIMdata> {
        // A null message list becomes a new empty list on each call, so anything added to it is
        // not kept.
        return callback.messages ?: mutableListOf()
    }
}
