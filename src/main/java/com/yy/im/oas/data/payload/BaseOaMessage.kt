package com.yy.im.oas.data.payload

import com.google.gson.annotations.Expose

/**
 * Common message fields are excluded from Gson in both directions, so only subclass payload fields
 * come from JSON and these are filled in separately.
 */
abstract class BaseOaMessage {
    @Expose(serialize = false, deserialize = false)
    var msgId: String = ""
    @Expose(serialize = false, deserialize = false)
    var msgType: Int = 0
    @Expose(serialize = false, deserialize = false)
    var text: String = ""
    @Expose(serialize = false, deserialize = false)
    var timestamp: Long = 0
    @Expose(serialize = false, deserialize = false)
    var isRead: Boolean = false
    @Expose(serialize = false, deserialize = false)
    var from: String = ""

    @Expose(serialize = false, deserialize = false)
    var extra: Any? = null

    /** Whether the card shows its time above it. */
    @Expose(serialize = false, deserialize = false)
    var isShowTime: Boolean = true

    /** The game a card offers to download (a GameInfo), if any. */
    @Expose(serialize = false, deserialize = false)
    @Transient
    var gameInfo: Any? = null

    /** When the message was sent (ms). */
    val time: Long
        get() = timestamp
}
