package com.yy.im.module.room.utils

import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

/** Reports what users do with the chat's emojis. */
object EmojiStatHelper {
    /** The user asked to add a picture of the chat to their emojis. */
    @JvmStatic
    fun reportCheckEmoji() {
        // Carries only function_id, nothing about which picture was added.
        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "add_emoji_click"))
    }
}
