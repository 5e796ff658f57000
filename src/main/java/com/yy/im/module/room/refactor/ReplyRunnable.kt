/*
 * Sends an image-and-text report about the current chat partner. The bundle carries targetUid plus
 * the text and image lists. replyTo routes the answer to a ReplyHandler bound to this runnable,
 * which reads its owner and msgData.
 */
package com.yy.im.module.room.refactor

import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.ReportMsgDef
import com.yy.im.model.ChatMessageData

/**
 * @Description 通过MsgDispatcher发送图文上报消息，结果在主线程的ReplyHandler中处理
 */
class ReplyRunnable(val owner : MessageClickHandler, private val textList : ArrayList<String>,
                    private val imgList : ArrayList<String>, val msgData : ChatMessageData) : Runnable {
    override fun run() {
        val bundle = Bundle()
        bundle.putLong("targetUid", MessageClickHandler.getCurrentUid(owner))
        bundle.putStringArrayList("textList", textList)
        bundle.putStringArrayList("imgList", imgList)
        val msg = Message.obtain()
        msg.data = bundle
        msg.what = ReportMsgDef.IMG_TEXT
        msg.arg1 = 0 //固定typeId
        // The handler is built on the main looper whichever thread calls run.
        msg.replyTo = Messenger(ReplyHandler(this, Looper.getMainLooper()))
        MsgDispatcher.getInstance().sendMessage(msg)
    }
}
