/*
 * Handles the answer to whether an image message's url is already a custom emoji. If it exists, a
 * toast says so. Otherwise it asks ICustomEmojiService to create one emoji from three one-element
 * lists holding the source type, url and size, and reports failures back through
 * MessageClickHandler.
 */
package com.yy.im.module.room.refactor

import com.yy.appbase.service.ICheckEmojiCallback
import com.yy.appbase.service.ICreateEmojiCallback
import com.yy.appbase.service.ICustomEmojiService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.utils.ToastUtils
import com.yy.hiyo.emotion.base.EmoticonHelper
import com.yy.im.R
import com.yy.im.model.ChatMessageData
import net.ihago.im.srv.emoji.FavorItem
import net.ihago.im.srv.emoji.Source

class EmojiCheckCallback(
    private val owner : MessageClickHandler,
    private val msgData : ChatMessageData, private val url : String
) : ICheckEmojiCallback {
    override fun onResultBack(exist: Boolean) {
        if (exist) {
            ToastUtils.showToast(MessageClickHandler.activity(owner), R.string.emoji_already_add)
        } else {
            val message = msgData.message
            // Tenor GIFs are tagged with the Tenor source, and every other message as coming from
            // an IM message.
            val type = if (message.isTenorGif) Source.S_TENOR.value else Source.S_IM_MSG.value
            val type2Add = ArrayList<Int>(1)
            type2Add.add(type)

            val url2Add = ArrayList<String>(1)
            url2Add.add(url)
            val size2Add = ArrayList<Int>(1)
            // The size is derived from the message's reserve1 field.
            val size = EmoticonHelper.getImEmojiSize(message.reserve1)
            size2Add.add(size)

            // If the service is unavailable, m is null and nothing is added or shown.
            val m = ServiceManagerProxy.getServiceManager()
                ?.getService(ICustomEmojiService::class.java) as? ICustomEmojiService
            m?.createCustomEmojis(type2Add, url2Add, size2Add, object:ICreateEmojiCallback {
                // Success is left unhandled; only errors reach the user.
                override fun onSuccess(createItem: List<FavorItem>) {

                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("CustomEmoji", "addCustomEmijo code:%d msg:$%s", errorCode, errorMsg)
                    }
                    MessageClickHandler.bridgeShowEmojiError(owner, errorCode)
                }
            })
        }
    }
}
