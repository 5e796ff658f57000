package com.yy.im.module.room.holder

import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.Sticker
import com.yy.im.model.ChatMessageData

internal class StickerLoadTask(private val item: ChatMessageData, private val holder: EmotionGuideHolder , private val updater: (ChatMessageData, List<Sticker>) -> Unit, private val data: ChatMessageData) : Runnable {
    override fun run() {
        // Parses off the main thread; the holder is updated on the main thread only if it still
        // shows this message.
        val stickers = JsonParser.parseJsonList(item.message.content, Sticker::class.java)

        YYTaskExecutor.postIdleRunnableToMainThread {
            // Caching on the message lets later binds skip parsing.
            item.payload = stickers

            // the holder may have been rebound to another message meanwhile
            val isEquals = holder.data === item
            // Images load only if the holder still shows this message, matched by identity or
            // message id.
            if (isEquals || (holder.data != null && item.message.id == holder.data?.message?.id)) {
                holder.stickers = stickers
                val current = holder.data
                val list = holder.stickers
                if (current != null && list != null) {
                    updater.invoke(current, list)
                }
            }
        }
    }
}
