/*
 * Turns each chat page action into one Hiido event under a single event id, named by its function
 * id. Two values are state: the session id and the send type set here are carried by the reports
 * that follow. Every public method ends in report(), which builds the event and sends it.
 */
package com.yy.im.module.room.refactor.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.yy.im.chatim.IMViewModel
import com.yy.im.module.room.utils.NoSocialGuideHandler
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/**
 * 聊天页数据上报：每个动作作为 IM 页面事件（20023799）上报一次，带上聊天对象
 */
class HiidoReportVM : IMViewModel() {

    /** The value the last send was made with, carried by the send reports. */
    private var sessionId: String? = null

    /** The report code of the last send's kind (see ImMsgVM.mapSendType); 0 when none was given. */
    private var sendType = 0

    /**
     * Kept until set again; reports made before any call carry an empty session_id.
     */
    fun setSessionId(sessionId: String?) {
        this.sessionId = sessionId
    }

    /**
     * Reports at once and keeps the code for later text reports, so setSendType(3) followed by
     * reportSendText() sends send_type "3" both times.
     */
    fun setSendType(type: Int) {
        sendType = type
        report("send_type", "send_type" to type.toString())
    }

    fun reportSendText() {
        report("send_text", "send_type" to sendType.toString())
    }

    /**
     * Runs on each resume of the lifecycle this is observing, so coming back to the page reports
     * im_show again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        report("im_show")
    }

    fun postGuideEvent(event: NoSocialGuideHandler.GuideEvent) {
        reportGuideEvent(event)
    }

    /**
     * A null index or key is sent as an empty string, so all three fields are always present.
     */
    fun reportGuideEvent(event: NoSocialGuideHandler.GuideEvent) {
        report(
            "guide_event", "guide_event" to event.event.toString(), "guide_index" to (event.index?.toString() ?: ""),
            "guide_key" to (event.key ?: "")
        )
    }

    fun reportPostDetail(postId: String?) = report("post_detail_click", "post_id" to (postId ?: ""))

    fun reportSettings() = report("go_setting_click")

    fun reportProfileOpen() = report("profile_click")

    fun reportGameClick(gameId: String?) = report("game_click", "gid" to (gameId ?: ""))

    fun reportPhotoClick() = report("photo_click")

    fun reportGameInvite(gameId: String?, fromUid: Long) =
        report("game_invite_click", "gid" to (gameId ?: ""), "from_uid" to fromUid.toString())

    fun reportGameEntry() = report("game_entry_click")

    fun reportDeleteShown() = report("delete_show")

    fun reportDeleteConfirm() = report("delete_confirm")

    fun reportDeleteCancel() = report("delete_cancel")

    fun reportSubmittedConfirm() = report("report_submitted_confirm")

    fun reportRevokeGuideShown() = report("revoke_guide_show")

    /**
     * Every event carries function_id, act_uid (the chat's target uid) and session_id, then the
     * given pairs in order.
     */
    private fun report(functionId: String, vararg values: Pair<String, String>) {
        val event = HiidoEvent.obtain().eventId(EVENT_ID)
            .put("function_id", functionId)
            .put("act_uid", mTargetUid.toString())
            .put("session_id", sessionId ?: "")
        for ((key, value) in values) {
            event.put(key, value)
        }
        HiidoStatis.reportEvent(event)
    }

    companion object {
        private const val EVENT_ID = "20023799"
    }
}
