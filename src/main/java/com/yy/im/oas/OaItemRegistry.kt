package com.yy.im.oas

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.yy.appbase.data.oas.OfficialAccountsMsgDb
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.logger.MLog
import com.yy.im.R
import com.yy.im.oas.data.payload.BaseOaMessage
import com.yy.im.oas.data.payload.ImageCardData
import com.yy.im.oas.data.payload.TextCardData
import com.yy.im.oas.ui.ItemActionListener
import com.yy.im.oas.ui.card.BaseCardHolder
import com.yy.im.oas.ui.card.ImageCardHolder
import com.yy.im.oas.ui.card.TextCardHolder

/**
 * The kinds of card an official account sends: for each message type, the payload class its
 * JSON is read into and the row that shows it.
 */
class OaItemRegistry {

    /**
     * One message type: its payload class, its row layout, and how to build its holder from the
     * inflated view and listener.
     */
    class Creator(
        val msgType: Int,
        val dataClass: Class<out BaseOaMessage>,
        private val layoutId: Int,
        private val holderOf: (View, ItemActionListener) -> BaseCardHolder<*>
    ) {
        fun createBinder(listener: ItemActionListener): BaseItemBinder<BaseOaMessage, BaseCardHolder<*>> {
            return object : BaseItemBinder<BaseOaMessage, BaseCardHolder<*>>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BaseCardHolder<*> {
                    // Each binder inflates its own layout and hands the listener to the holder.
                    return holderOf(createItemView(inflater, parent, layoutId), listener)
                }
            }
        }
    }

    /**
     * Order matters: toCard falls back to the first entry, so the text card must stay first.
     */
    val creators: List<Creator> = listOf(
        Creator(MSG_TYPE_TEXT_CARD, TextCardData::class.java, R.layout.item_oa_text_card) { v, l -> TextCardHolder(v, l) },
        Creator(MSG_TYPE_IMAGE_CARD, ImageCardData::class.java, R.layout.item_oa_image_card) { v, l -> ImageCardHolder(v, l) }
    )

    /**
     * The card a stored message of the account said shows: its JSON read into the payload class
     * of its type (a text card when the type is none of these); null when the JSON can't be read.
     */
    fun toCard(said: String, msg: OfficialAccountsMsgDb): BaseOaMessage? {
        // An unknown type is read as a text card. For example, type 7 gives a TextCardData whose
        // msgType is set to 1 below.
        val creator = creators.firstOrNull { it.msgType == msg.msgType } ?: creators[0]
        val card = try {
            // A null raw is read as "{}", giving a card with default fields; an empty raw makes
            // Gson return null, so no card.
            gson.fromJson(msg.raw ?: "{}", creator.dataClass)
        } catch (e: JsonParseException) {
            MLog.error(TAG, "bad card %s", msg.msgId)
            null
        } ?: return null
        // These overwrite whatever the JSON set; text keeps the whole raw JSON.
        card.msgId = msg.msgId ?: ""
        card.msgType = creator.msgType
        card.text = msg.raw ?: ""
        card.timestamp = msg.timestamp
        card.from = said
        return card
    }

    companion object {
        private const val TAG = "OaItemRegistry"
        const val MSG_TYPE_TEXT_CARD = 1
        const val MSG_TYPE_IMAGE_CARD = 2
        /**
         * One Gson instance is shared by every registry.
         */
        private val gson = Gson()
    }
}
