/*
 * Sends private-chat text and image messages for a chat window and routes photo picking through
 * the camera service. Each public entry point first reads the blacklist service. If targetUid is
 * on the list, it shows a tip instead of acting. Otherwise a private do-method checks the network,
 * builds the request and database row with ImDataFactory, and hands them to ImService's
 * sendService inside an executor task. Text wrapped in image tags around an http or https URL is
 * rerouted to sendImageMessage. Picked photos return through PhotoPickCallback, which shows a
 * local message via onImageMessageSent before uploading the file.
 */
package com.yy.im.module.room

import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.URLUtil
import com.yy.appbase.appsflyer.AppsFlyerEvent
import com.yy.appbase.appsflyer.AppsFlyerHelper
import com.yy.appbase.core.DefaultWindowController
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.service.callback.OnCameraCallbak
import com.yy.appbase.ui.toast.TopToastUtils
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.SingleToastUtil
import com.yy.base.utils.StringUtils
import com.yy.base.utils.YYImageUtils
import com.yy.base.utils.network.NetworkUtils
import com.yy.framework.core.Environment
import com.yy.framework.core.ui.AbstractWindow
import com.yy.hiyo.camera.base.ICameraService
import com.yy.hiyo.im.IMPostData
import com.yy.hiyo.im.ImDataFactory
import com.yy.hiyo.im.ImService
import com.yy.hiyo.im.base.ImImageUploader
import com.yy.hiyo.relation.base.blacklist.IBlacklistService
import com.yy.im.R
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.utils.ImMessageFactory

public abstract class BaseMessageController
constructor(env: Environment) : DefaultWindowController(env) {
    private val TAG = "BaseMessageController"
    // Starts at 0 here; the blacklist checks and photo uploads read it, while the send methods
    // address the toUserId they are given.
    protected var targetUid: Long = 0
    private var postData: IMPostData? = null

    // One instance serves every pick, and as an inner class it reads targetUid when onFinish runs,
    // not when it was created.
    private val cameraCallback: OnCameraCallbak = PhotoPickCallback()

    open fun onBeforeSend() {}

    /**
     * 发送私信文本消息
     */
    open fun sendTextMessage(
            content: String?,
            toUserId: Long,
            msgType: String?,
            chatType: String?
    ) {
        val blacklist = (getServiceManager().getService(IBlacklistService::class.java) as IBlacklistService).blacklist
        // With an empty blacklist the send goes ahead; otherwise only a targetUid absent from the
        // list lets it through, and a listed one gets the tip toast instead.
        if (blacklist.isEmpty()) {
            doSendTextMessage(content, toUserId, msgType, chatType)
        } else if (blacklist.contains(targetUid)) {
            SingleToastUtil.showToast(mContext, ResourceUtils.getString(R.string.im_add_black_tips))
        } else if (!blacklist.contains(targetUid)) {
            doSendTextMessage(content, toUserId, msgType, chatType)
        }
    }

    private fun doSendTextMessage(
            content: String?,
            toUserId: Long,
            msgType: String?,
            chatType: String?
    ) {
        // Unlike the image path, this shows the toast without returning, so the text is still
        // handed on below.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            TopToastUtils.showErrorToast(ResourceUtils.getString(R.string.network_error), 0)
        }
        if (content != null && content.length > 15 && content.startsWith("[image]") && content.endsWith("[/image]")) {
            val url = content.substring("[image]".length, content.length - "[/image]".length)
            if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                // The time suffix gives repeated sends of the same URL distinct uuids.
                val uuid = url + System.currentTimeMillis()
                try {
                    val imgUri = Uri.parse(url)
                    val w = imgUri.getQueryParameter("width")
                    val h = imgUri.getQueryParameter("height")
                    sendImageMessage(null, url, uuid, toUserId, msgType, chatType, StringUtils.parseInt(w), StringUtils.parseInt(h), 0, null, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "发送图片失败:" + e)
                    }
                    // If parsing the URL throws, the image is still sent, with width and height 0.
                    sendImageMessage(null, url, uuid, toUserId, msgType, chatType, 0, 0, 0, null, 0)
                }
                // Image-tagged text stops here and skips the text request and both events below;
                // the image path reports its own send_message event when it sends.
                return

            }
        }

        // The request and database row are built and passed to sendOldIMToDbMsg inside the task
        // given to YYTaskExecutor.execute, and the events below are reported from this method
        // whatever that task does.
        YYTaskExecutor.execute { ->
            val reqParamAndDBMsg = ImDataFactory.sendTextMsg(content, toUserId, msgType, chatType, null)
            getServiceManager().getService(ImService::class.java)
                    .sendService
                    .sendOldIMToDbMsg(reqParamAndDBMsg.first, reqParamAndDBMsg.second, null)
        }

        // Both events are reported even when the network check above failed.
        AppsFlyerHelper.INSTANCE.reportEvent(AppsFlyerEvent().eventId("send_message"))
        AppsFlyerHelper.INSTANCE.reportEvent(AppsFlyerEvent().eventId("IM_Send_Message"))
    }

    /**
     * 发送图片消息
     */
    open fun sendImageMessage(
            localPath: String?,
            url: String?,
            uuid: String?,
            toUserId: Long,
            msgType: String?,
            chatType: String?,
            width: Int,
            height: Int,
            type: Int,
            imid: String?,
            expression: Int
    ) {
        val blacklist = (getServiceManager().getService(IBlacklistService::class.java) as IBlacklistService).blacklist
        // Same blacklist rule as sendTextMessage, keyed on targetUid rather than toUserId.
        if (blacklist.isEmpty()) {
            doSendImageMessage(localPath, url, uuid, toUserId, msgType, chatType, width, height, type, imid, expression)
        } else if (blacklist.contains(targetUid)) {
            SingleToastUtil.showToast(mContext, ResourceUtils.getString(R.string.im_add_black_tips))
        } else if (!blacklist.contains(targetUid)) {
            doSendImageMessage(localPath, url, uuid, toUserId, msgType, chatType, width, height, type, imid, expression)
        }
    }

    private fun doSendImageMessage(
            localPath: String?,
            url: String?,
            uuid: String?,
            toUserId: Long,
            msgType: String?,
            chatType: String?,
            width: Int,
            height: Int,
            type: Int,
            imid: String?,
            expression: Int
    ) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            // Here a missing network aborts the send, and the toast is posted to the main thread
            // through the shared ErrorToast runnable.
            YYTaskExecutor.postToMainThread(ErrorToast)
            return
        }
        YYTaskExecutor.execute { ->
            val reqParamAndDBMsg = ImDataFactory.sendImageMsg(
                    localPath, url, true, uuid, toUserId, msgType, chatType, width, height, type, imid, expression, false, null
            )
            getServiceManager().getService(ImService::class.java)
                    .sendService
                    .sendOldIMToDbMsg(reqParamAndDBMsg.first, reqParamAndDBMsg.second, null)
        }
        AppsFlyerHelper.INSTANCE.reportEvent(AppsFlyerEvent().eventId("send_message"))
    }

    // Receives the picked photo path, shows it at once as a local message, then starts an upload
    // whose callback gets the same uuid and message data.
    inner class PhotoPickCallback : OnCameraCallbak {
        val controller: BaseMessageController
            get() = this@BaseMessageController

        override fun onFinish(path: String?) {
            if (!FP.empty(path)) { // 加载图片...
                val option = BitmapFactory.Options()
                // Only bounds are requested, so width and height are read from option afterwards
                // without loading pixels.
                option.inJustDecodeBounds = true
                YYImageUtils.decodeFile(path, option)
                val width = option.outWidth
                val height = option.outHeight
                // The uuid is the path plus the current time, and is shared by the local message
                // and the upload callback.
                val uuid = path + System.currentTimeMillis()
                //开始发送本地消息
                val data = ImMessageFactory.createImageData(path, uuid, width, height)//先发本地图片消息

                // The local message appears before the upload starts, so it is visible while the
                // file is still uploading.
                onImageMessageSent(data)

                //再上传图片
                val uploader = ImImageUploader()
                val caller: ImImageUploader.IImageUpload = ImageUploadCallback(this, uuid, targetUid, width, height, data)

                uploader.uploader(path, caller, width, height)
            }
        }
    }


    override fun onWindowDetach(abstractWindow: AbstractWindow?) {
        super.onWindowDetach(abstractWindow)
        postData = null
    }

    /**
     * 发私信消息的回调
     *
     * @param msg 发出的消息
     */
    abstract fun onMessageSent(msg: ImMessageDBBean)

    /**
     * 发图片消息的回调
     *
     * @param msg 发出的图片消息
     */
    public abstract fun onImageMessageSent(msg: ChatMessageData)

    /**
     * 去拍照页面
     */
    open fun pickPhotoIfAllowed() {
        val blacklist = (getServiceManager().getService(IBlacklistService::class.java) as IBlacklistService).blacklist
        // Same rule as the send methods: an empty list or a targetUid not in it opens the picker,
        // otherwise only the tip is shown.
        if (blacklist.isEmpty()) {
            pickPhoto2()
        } else if (blacklist.isNotEmpty() && blacklist.contains(targetUid)) {
            SingleToastUtil.showToast(mContext, ResourceUtils.getString(R.string.im_add_black_tips))
        } else if (blacklist.isNotEmpty() && !blacklist.contains(targetUid)) {
            pickPhoto2()
        }
    }

    // The pick result is delivered to cameraCallback, whose onFinish sends the photo.
    private fun pickPhoto2() {
        (getServiceManager().getService(ICameraService::class.java) as ICameraService)
                .pickPhoto("FTImSelectImage", cameraCallback, 5)
    }
}
