package com.yy.hiyo.emotion.base.emoji

/**
 * The app's emoji set. Emoji travel in texts as themselves (unicode), so there is no code table to
 * load or to translate a text through.
 */
object EmojiManager {
    /**
     * Volatile so an init on one thread is seen on the others.
     */
    @Volatile
    private var initialized = false

    fun init() {
        initialized = true
    }

    /** The text as a summary shows it: emoji are kept as they are. */
    fun getExpressionString(content: String?): String = content ?: ""
}
