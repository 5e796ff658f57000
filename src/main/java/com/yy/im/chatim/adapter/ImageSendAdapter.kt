/*
 * Sends image chat messages. When the bean has no content yet, it reads the local image's size
 * from reserve2, stores it in reserve1, then saves and prepares the message. It then compresses
 * the file, uploads the result and sends a rebuilt request whose content is the uploaded URL.
 * Beans that already have content go straight to the base adapter's send path. Compression or
 * upload failure sets the message status to 1, and in this path the callback argument is never
 * invoked.
 */
package com.yy.im.chatim.adapter

import android.graphics.BitmapFactory
import com.yy.appbase.ablum_select.mulitablumselect.internal.entity.BasicMediaInfo
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.extensions.orZero
import com.yy.base.image.compress.OnCompressListener
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.hiyo.im.IMPostData
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.hiyo.im.base.ImImageUploader
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.MsgContentCreator
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.im.MsgProtocolHelper
import com.yy.im.chatim.ImMsgModel
import com.yy.im.compress.ImageCompressor
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

class ImageSendAdapter(msgModel: ImMsgModel, listeners: List<IMsgSendListener>) : BaseMsgAdapter(msgModel, listeners) {
    override fun sendMsg(param: ImMsgReqParam?, bean: ImMessageDBBean?, callback: IMsgReqCallback<SendImMsgRes>?) {
        if (StringUtils.isEmpty(bean?.content)) {//content为空时先压缩再上传图片
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info("ImageSendAdapter", "sendImageMsg remoteUrl null")
            }
            val options = BitmapFactory.Options()
            //只解码尺寸来获取高宽
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight. If the
            // file cannot be decoded, both are -1, so the check below leaves imageSize null.
            BitmapFactory.decodeFile(bean?.reserve2, options)
            val width = options.outWidth
            val height = options.outHeight
            var imageSize: String? = null
            if (width > 0 && height > 0) {
                // For example, a 1080 by 1920 image is stored as "1080:1920".
                imageSize = StringBuilder().append(width).append(":").append(height).toString()
            }
            //保存图片尺寸
            bean?.reserve1 = imageSize
            // The message is saved and prepared before compression starts, so overridden hooks
            // such as SingleMsgAdapter's notification run whether or not the later upload
            // succeeds.
            onMsgSaved(bean)
            prepareMsg(bean)

            // A null bean or null reserve2 passes an empty path to the compressor.
            ImageCompressor.compress(bean?.reserve2 ?: "", object : OnCompressListener {
                override fun onStart() {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ImageSendAdapter", "sendImageMsg compress onStart")
                    }
                }

                override fun onSuccess(file: File) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ImageSendAdapter", "sendImageMsg compress onSuccess")
                    }
                    val uploader = ImImageUploader()
                    // This uploads the compressed file given to onSuccess. The width and height
                    // from the bounds decode are passed along.
                    uploader.uploader(file.path, object : ImImageUploader.IImageUpload {
                        // The sizes reported here are ignored; the ones from the earlier bounds
                        // decode are used instead.
                        override fun onImageReady(path: String, width: Int, height: Int) {
                        }

                        override fun onImageUploadSuccess(path: String, url: String) {
                            if (MLog.isLogLevelBlowInfo()) {
                                MLog.info("ImageSendAdapter", "sendImageMsg onImageUploadSuccess")
                            }
                            // With a null param, the URL is not written to the bean, nothing is
                            // sent and the message status is left as it was.
                            if (param != null) {
                                bean?.content = url
                                param.msg
                                // The push string, emoji type and post data come from the param's
                                // extras. A missing push string becomes "" and a missing emoji
                                // type becomes zero through orZero.
                                val msgPushStr = param.getExt("pushStr") as String?
                                val emojiType = param.getExt("emojiType") as Int?
                                val postDataBean = param.getExt("postData") as IMPostData?
                                val singleUserImMsgContent = MsgContentCreator.Instance.initMsgImageContent(url, msgPushStr
                                        ?: "", emojiType.orZero(), postDataBean)
                                // The request is rebuilt with the image content in place of the
                                // original msg, copying session, push and type fields. toUid is
                                // passed separately to sendImMsg together with the bean.
                                val reqParam = ImMsgReqParam.newBuilder().msg(singleUserImMsgContent)
                                        .sessionId(param.sessionId)
                                        .pushTitle(param.pushTitle)
                                        .pushContent(param.pushContent)
                                        .innerType(param.innerType)
                                        .msgType(param.msgType)
                                        .pushPayload(param.pushPayload)
                                        .build()
                                sendImMsg(MsgProtocolHelper.Instance.initMsgReq(reqParam), param.toUid, bean)
                            }
                        }

                        override fun onUploadFail(path: String, errorCode: Int, exception: Exception) {
                            if (MLog.isLogLevelBlowInfo()) {
                                MLog.info("ImageSendAdapter", "sendImageMsg onUploadFail errorCode=%d, exception=%s", errorCode, exception.toString())
                            }
                            // A failed upload marks the message with status 1. A compress error
                            // does the same.
                            setMessageStatus(bean, 1)
                        }
                    }, width, height)
                }

                override fun onError(e: Throwable) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("ImageSendAdapter", "sendImageMsg compress onError %s", e.toString())
                    }
                    setMessageStatus(bean, 1)
                }

                override fun onPatchCompressFinish(photos: CopyOnWriteArrayList<BasicMediaInfo>) {
                }
            })
        } else {
            super.sendMsg(param, bean, callback)
        }
    }

    companion object
}
