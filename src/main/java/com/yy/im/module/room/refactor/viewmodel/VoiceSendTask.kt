/*
 * Sends a recorded voice message to the chat target. It builds a user-type voice request from the
 * current uid, the target uid, the recorded content, the duration and a session id, then stores
 * the content on the local database message and saves it. Both go to the send service, which
 * reports success or failure to the owner's callback. The public screen scrolls to the bottom as
 * soon as the send starts, without waiting for the result.
 */
package com.yy.im.module.room.refactor.viewmodel

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.hiyo.im.ImService
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.MsgContentCreator
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.im.chatim.IMContext

import ikxd.msg.MsgInnerType
import ikxd.msg.MsgType

internal class VoiceSendTask(val owner: ImBottomVM4, val content: String) : Runnable {
    override fun run() {
        val param = ImMsgReqParam.newBuilder()
            .fromUid(AccountUtil.getUid())
            .toUid(owner.outer.targetUid)
            .msgType(MsgType.kMsgTypeUser.value)
            .innerType(MsgInnerType.kMsgInnerVoice.value)
            .msg(
                MsgContentCreator.Instance.initVoiceImMsgContent(
                    content,
                    owner.duration,
                    Utils.getSessionId(AccountUtil.getUid(), owner.outer.targetUid)
                )
            )
            .build()

        // The second element of the owner's message pair is the local database copy of this
        // message, and it may be null.
        val oldDbMsg = owner.messagePair.second as ImMessageDBBean?
        // 设置录音地址
        oldDbMsg?.let {
            // The content is the recording's address, so the saved record points at the audio
            // before the send starts.
            it.content = content
        }
        oldDbMsg.let {
            ImBottomVM.saveMessageOf(owner.outer, oldDbMsg)
        }
        owner.outer.serviceManager2.getService(ImService::class.java).sendService.run {
            sendOldIMToDbMsg(param, oldDbMsg, object : IMsgReqCallback<SendImMsgRes> {
                override fun onSucceed(o: SendImMsgRes?) {
                    handleResult(o)
                }

                override fun onFailed(code: Long, reason: String) {
                    owner.callback?.onFail()
                }
                private fun handleResult(res: SendImMsgRes?) {
                    // Success also reports send type 2 to hiidoReportVM; a failure is only passed
                    // on to the callback.
                    owner.callback?.onSuccess()
                    (owner.outer.mvpContext as IMContext).hiidoReportVM.setSendType(2)
                }

            })
        }
        (owner.outer.mvpContext as IMContext).imPublicScreenVM.scrollToBottom(true)
    }
}
