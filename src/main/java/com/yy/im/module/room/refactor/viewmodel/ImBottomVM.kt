package com.yy.im.module.room.refactor.viewmodel

import android.view.View
import android.widget.TextView
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.service.IServiceManager
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.data.MessageBuilder
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import java.io.File

/**
 * 底部栏：列表不在底部时的新消息提示（点击回到底部），录音按钮录下的语音消息
 */
class ImBottomVM : IMViewModel() {

    private var unreadCounts: TextView? = null
    private var newMessageCount = 0

    /** The voice module's record view (RecordVM shows it); each clip recorded on it is sent. */
    val recordView: View? by lazy {
        // The view is built on the first read and kept. If the voice service is missing, the value
        // stays null for good, because lazy keeps null too.
        serviceManager.getService(IVoiceChatService::class.java)?.createRecordView(mContext, VoiceScene.IM) { path, durationMs ->
            sendVoice(path, durationMs)
        }
    }

    val targetUid: Long
        get() = mTargetUid

    val serviceManager2: IServiceManager
        get() = serviceManager

    interface VoiceSendCallback {
        fun onSuccess()
        fun onFail()
    }

    fun setUnreadCounts(unreadCounts: TextView?) {
        this.unreadCounts = unreadCounts
        unreadCounts?.visibility = View.GONE
        // A tap scrolls to the bottom; mvpContext must be an IMContext or the cast throws.
        unreadCounts?.setOnClickListener {
            (mvpContext as IMContext).imPublicScreenVM.scrollToBottom(true)
        }
    }

    /** One more message came while the list was away from its bottom. */
    fun showNewMessageTip() {
        // The count keeps rising until hideNewMessageTip sets it back to 0, so the badge shows the
        // total since then.
        newMessageCount++
        unreadCounts?.text = newMessageCount.toString()
        unreadCounts?.visibility = View.VISIBLE
    }

    fun hideNewMessageTip() {
        newMessageCount = 0
        unreadCounts?.visibility = View.GONE
    }

    /**
     * A clip at path, durationMs long: its row (a voice message of its length in seconds) is
     * shown as sending, and VoiceSendTask sends it once VoiceMsgAdapter has uploaded the file.
     */
    private fun sendVoice(path: String, durationMs: Long) {
        // Rounded to the nearest second: 1499 ms gives 1, 1500 ms gives 2, and 400 ms gives 0.
        val seconds = (durationMs + 500) / 1000
        val me = AccountUtil.getUid()
        // The send time and the client time are the same clock reading.
        val now = System.currentTimeMillis()
        val bean = MessageBuilder.newInstance().uid(me).toUserId(mTargetUid).sessionId(Utils.getSessionId(me, mTargetUid))
            .clientSendTime(now).sendTime(now).sendByMe(true).read(true).contentType(14).msgType(41)
            .reverse1(seconds.toString()).builder()
        // The pair starts with no request and the stored row; no callback hears the result.
        VoiceSendTask(ImBottomVM4(this, seconds, Pair(null, bean), null), path).run()
    }

    /** Removes a deleted voice message's local recording. */
    fun deleteVoiceMsg(path: String?) {
        // A null or empty path deletes nothing.
        if (path.isNullOrEmpty()) {
            return
        }
        // The file is deleted through the task executor, and File.delete's false result is
        // dropped.
        YYTaskExecutor.execute { File(path).delete() }
    }

    companion object {
        /** Stores the voice message's row in the chat; none when it is null. */
        fun saveMessageOf(vm: ImBottomVM, message: ImMessageDBBean?) {
            message?.let { (vm.mvpContext as IMContext).imMsgVm.saveMessage(it) }
        }
    }
}

/**
 * A clip VoiceSendTask sends: the bottom bar it was recorded on, its length in seconds, its
 * (request, stored message) pair and who hears the result.
 */
internal class ImBottomVM4(val outer: ImBottomVM, val duration: Long, val messagePair: Pair<Any?, Any?>,
                           val callback: ImBottomVM.VoiceSendCallback?)
