/*
 * Shows a guide row with up to four sticker slots and a close button, and reports the show,
 * sticker send and close actions as guide events through the event callback. bindData stores the
 * bound message and sticker list in fields. The list comes from the message payload or, when
 * absent, from a StickerLoadTask that parses the content, writes the payload back and calls the
 * same loader lambda on the main thread. The click listeners set in init read those fields at
 * click time, so they act on whichever message is bound then. The show event fires at most once
 * per holder instance, because stickerLoaded is never reset here.
 */
package com.yy.im.module.room.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.imageloader.ImageLoader
import com.yy.base.imageloader.view.RecycleImageView
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.mixmodule.base.whatsappsticker.bean.Sticker
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.R
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.utils.NoSocialGuideHandler

class EmotionGuideHolder(itemView: View, iMvpContext: IMvpContext) : ChatBaseHolder(itemView,
    iMvpContext) {


    companion object Factory {
        fun createBinder(context: IMvpContext): BaseItemBinder<ChatMessageData, EmotionGuideHolder>? {
            return object : BaseItemBinder<ChatMessageData, EmotionGuideHolder>() {
                override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmotionGuideHolder {
                    val viewHolder = EmotionGuideHolder(inflater.inflate(R.layout.layout_item_emotion_guide, parent, false), context)

                    return viewHolder
                }
            }
        }
    }

    init {
        // Maps the tapped view to its slot index; sticker4 falls into the else branch as 3.
        val listener = (View.OnClickListener { view: View ->
            val index = when (view) {
                itemView.findViewById<RecycleImageView>(R.id.sticker1) -> 0
                itemView.findViewById<RecycleImageView>(R.id.sticker2) -> 1
                itemView.findViewById<RecycleImageView>(R.id.sticker3) -> 2
                else -> 3
            }
            // Only slots that have a sticker send anything: with two stickers, tapping index 2
            // fails the check 2 > 2 and does nothing. A null list counts as size 0.
            if (stickers?.size?:0 > index) {
                data?.let { sendStickerEvent(it, itemPosition, stickers?.get(index)!!, index) }
            }
        })

        val stIcons: Array<RecycleImageView> = arrayOf(
            itemView.findViewById<RecycleImageView>(R.id.sticker1),
            itemView.findViewById<RecycleImageView>(R.id.sticker2),
            itemView.findViewById<RecycleImageView>(R.id.sticker3),
            itemView.findViewById<RecycleImageView>(R.id.sticker4)
        )

        stIcons.forEach { it.setOnClickListener(listener) }
        itemView.findViewById<YYImageView>(R.id.ivClose).setOnClickListener {
            data?.let {
                sendCloseEvent(it, itemPosition)
            }
        }
    }

    /**
     * Adapter position captured at bind time and handed to the event senders.
     */
    private var itemPosition = 0

    private var stickerLoaded = false

    /**
     * Sticker list of the bound message, set from the payload in bindData or by StickerLoadTask
     * once parsing finishes.
     */
    internal var stickers: List<Sticker>? = null

    /**
     * The currently bound message; StickerLoadTask compares its own message against this to ignore
     * results for a row that was rebound.
     */
    internal var data: ChatMessageData? = null

    /**
     * Hides the panel before reporting guide event 5 for the message's recipient.
     */
    private fun sendCloseEvent(data: ChatMessageData, position: Int) {
        eventCallback?.onPanelHide()
        eventCallback?.onCustomItem(NoSocialGuideHandler.GuideEvent(5, data.message.toUserId, null, null))
    }

    private fun sendStickerEvent(data: ChatMessageData, position: Int, sticker: Sticker, index: Int) {
        // Event 4 carries the slot index and sticker URL. The second call passes the URL followed
        // by the current time in milliseconds, so repeated sends of one sticker give differing
        // values.
        val event = NoSocialGuideHandler.GuideEvent(4, data.message.toUserId, index, sticker.downloadUrl)
        eventCallback?.onCustomItem(event)
        eventCallback?.onGameRoomInfo(null, sticker.downloadUrl, sticker.downloadUrl+System.currentTimeMillis(), data.message.toUserId, "", "", 200, 200, 0, "", 2)
    }

    fun sendShowGuideEvent(data: ChatMessageData, position: Int) {
        eventCallback?.onCustomItem(NoSocialGuideHandler.GuideEvent(3, data.message.toUserId, null, null))
    }

    fun bindData(data: ChatMessageData?) {
        super.setData(data)
        this.data = data;
        itemPosition = position
        // Loader shared with StickerLoadTask: it loads each sticker into the slot with the same
        // index, then sends the show event the first time it runs on this holder.
        val o: (ChatMessageData, List<Sticker>) -> Unit = { data1, list ->
            val stIcons = arrayOf(
                itemView.findViewById<RecycleImageView>(R.id.sticker1),
                itemView.findViewById<RecycleImageView>(R.id.sticker2),
                itemView.findViewById<RecycleImageView>(R.id.sticker3),
                itemView.findViewById<RecycleImageView>(R.id.sticker4)
            )

            list.indices.forEach { stickerIndex ->
                ImageLoader.loadImage(stIcons.get(stickerIndex), list[stickerIndex].downloadUrl)
            }
            if (!stickerLoaded) {
                stickerLoaded = true;
                sendShowGuideEvent(data1, itemPosition)
            }
        }

        data?.let {
            // A payload that is not a List gives null and starts parsing; the element type is not
            // checked at runtime because of erasure.
            stickers = it.payload as? List<Sticker>
            if (stickers != null) {
                stickers?.let { list -> o.invoke(it, list) }
            } else {
                // stickers not parsed yet: parse them off the main thread
                YYTaskExecutor.execute(StickerLoadTask(it, this, o, it))

            }
        }


    }

    override fun setData(p0: Any?) {
        this.bindData(p0 as ChatMessageData?)
    }
}
