/*
 * Relays the outcome of an image upload to the photo-pick sender's controller. A successful upload
 * sends an image message carrying the uploaded url. A failure updates the pending message on the
 * main thread.
 */
package com.yy.im.module.room

import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.im.base.ImImageUploader.IImageUpload
import com.yy.im.model.ChatMessageData

class ImageUploadCallback(
    private val sender: BaseMessageController.PhotoPickCallback, private val content: String?,
    private val toUserId: Long, private val msgType: Int, private val chatType: Int,
    private val messageData: ChatMessageData
) : IImageUpload {
    override fun onImageReady(path: String, width: Int, height: Int) {}
    override fun onImageUploadSuccess(path: String, url: String?) {
        sender.controller.sendImageMessage(
            path,
            url,
            content,
            toUserId,
            null,
            "",
            msgType,
            chatType,
            0,
            null,
            0
        )
        sender.controller.onBeforeSend()
    }

    override fun onUploadFail(path: String, errorCode: Int, exception: Exception?) {
        YYTaskExecutor.postToMainThread(Runnable {
            // Before the message is passed to onMessageSent, it is given status 1 and the target
            // user id.
            messageData.message.status = 1
            messageData.message.toUserId = toUserId
            sender.controller.onMessageSent(messageData.message)
        })
    }

}
