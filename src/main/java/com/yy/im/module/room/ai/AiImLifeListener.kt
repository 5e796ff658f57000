/*
 * Acts for an AiPresenter on chat life events. If the user invites the AI to a game while the AI's
 * own timed invitation is still pending, that invitation is cancelled. A message to the AI
 * schedules one smile reply, and every sent message dispatches a chat message id whatever its
 * target.
 */
package com.yy.im.module.room.ai

import com.yy.appbase.im.OnImLifeListener
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.MsgDispatcher
import com.yy.im.messagedefs.ChatMessageDef

import java.util.Random

@Suppress("EXPERIMENTAL_API_USAGE")
internal class AiImLifeListener(private val presenter: AiPresenter) : OnImLifeListener {
    override fun onInvitePkEvent(targetUid: Long, gameId: String) {
        // The pending check means a user invitation made after the AI has already invited, or
        // after the task was stopped, changes nothing.
        if (targetUid == presenter.aiUid && presenter.mInvitePkTask.isVisible) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("AiPresenter", "onInvitePkEvent, 用户主动邀请 AI，取消 AI 定时邀请用户pk任务")
            }
            presenter.stopInvitePkTask()
        }
    }

    override fun onSendMsgEvent(targetUid: Long, content: String) {
        super.onSendMsgEvent(targetUid, content)
        if (targetUid == presenter.aiUid) {
            // The smile is only scheduled once the greeting task is no longer visible, meaning it
            // ran or was hidden. smileScheduled keeps it to a single smile.
            if (!presenter.smileScheduled && !this.presenter.mSayHelloTask.isVisible) {  // AI未回复过，2s-4s延迟回复smile emoji
                presenter.smileScheduled = true
                // The delay is 2000 plus 0 to 1999 ms, so between 2000 and 3999 ms.
                YYTaskExecutor.postToMainThread(presenter.mSaySmileTask, 2000 + Random().nextInt(2000).toLong())
            }
        }
        // This sits outside the aiUid check, so it fires for messages to any user.
        MsgDispatcher.getInstance().sendMessage(ChatMessageDef.msgIdTwelfth)
    }

    override fun onSendMsgSuccessEvent(targetUid: Long, content: String) {
        super.onSendMsgSuccessEvent(targetUid, content)
    }
}
