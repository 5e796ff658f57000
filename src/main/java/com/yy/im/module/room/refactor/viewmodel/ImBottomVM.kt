package com.yy.im.module.room.refactor.viewmodel

import android.view.View
import android.widget.TextView
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import java.io.File

/**
 * 底部栏：列表不在底部时的新消息提示（点击回到底部）
 */
class ImBottomVM : IMViewModel() {

    private var unreadCounts: TextView? = null
    private var newMessageCount = 0

    /** The voice record panel; this build records no voice, so there is none. */
    val recordView: View? = null

    /** The recording being sent (VoiceSendTask): its length, its (request, stored message) pair, who hears the result. */
    var duration = 0L
    var messagePair: Pair<Any?, Any?> = Pair(null, null)
    var callback: VoiceSendCallback? = null

    interface VoiceSendCallback {
        fun onSuccess()
        fun onFail()
    }

    fun setUnreadCounts(unreadCounts: TextView?) {
        this.unreadCounts = unreadCounts
        unreadCounts?.visibility = View.GONE
        unreadCounts?.setOnClickListener {
            (mvpContext as IMContext).imPublicScreenVM.scrollToBottom(true)
        }
    }

    /** One more message came while the list was away from its bottom. */
    fun showNewMessageTip() {
        newMessageCount++
        unreadCounts?.text = newMessageCount.toString()
        unreadCounts?.visibility = View.VISIBLE
    }

    fun hideNewMessageTip() {
        newMessageCount = 0
        unreadCounts?.visibility = View.GONE
    }

    /** Removes a deleted voice message's local recording. */
    fun deleteVoiceMsg(path: String?) {
        if (path.isNullOrEmpty()) {
            return
        }
        YYTaskExecutor.execute { File(path).delete() }
    }
}
