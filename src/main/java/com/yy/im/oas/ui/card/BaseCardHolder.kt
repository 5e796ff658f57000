/*
 * Binds the parts every official-account card row shares. It forwards clicks and long clicks to
 * the ItemActionListener, reports each bind as an exposure, shows the time label, and shows or
 * hides a game download view. The adapter's setData routes into bindData. Subclasses override
 * bindData, call super first, then fill their own views. The download view is set up lazily, once,
 * on the first bind that carries a GameInfo. Its visibility callback then keeps the buttonMark
 * view shown or hidden along with it.
 */
package com.yy.im.oas.ui.card

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.yy.appbase.DpToPxDef
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.utils.ResolutionUtils
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.game.base.widget.GameDownloadingView
import com.yy.im.ImBubbleConfig
import com.yy.im.R
import com.yy.im.oas.data.payload.BaseOaMessage
import com.yy.im.oas.ui.ImTimeView
import com.yy.im.oas.ui.ItemActionListener

/**
 * 卡片消息通用的部分
 */
abstract class BaseCardHolder<T: BaseOaMessage>(itemView: View, val callback: ItemActionListener) :
    BaseItemBinder.ViewHolder<T>(itemView) {

    /**
     * These lookups are nullable, so a card layout without one of these ids still binds; every use
     * goes through a safe call.
     */
    private val buttonMarkView: View? = itemView.findViewById(R.id.buttonMark)
    private val imTimeView: ImTimeView? = itemView.findViewById(R.id.imTime)
    /**
     * Stays true for the holder's lifetime, so initDownloadView applies its setup only once even
     * as the holder is rebound.
     */
    private var downloadInitialized = false
    private val downloadView: GameDownloadingView? = itemView.findViewById(R.id.gameDownloadView)

    init {
        itemView.setOnClickListener {
            // Both listeners read the holder's data at click time, so they act on whatever item
            // was bound last.
            callback.onMsgClick(data as T)
        }
        itemView.setOnLongClickListener {
            return@setOnLongClickListener callback.onMsgLongClick(data as T)
        }
    }

    open fun bindData(data: T) {
        // Calls the superclass setData directly, because the overridden setData below would
        // re-enter bindData without end.
        super.setData(data)
        callback.onMsgExpose(data)
        imTimeView?.showTime(data.isShowTime, data.time)
        val gameInfo = data.gameInfo
        // The type check also covers null or a non-GameInfo value; that branch clears gameInfo so
        // a recycled holder does not keep the previous game.
        if (gameInfo is GameInfo) {
            initDownloadView()
            downloadView?.gameInfo = gameInfo
            downloadView?.visibility = View.VISIBLE
        } else {
            downloadView?.gameInfo = null
            downloadView?.visibility = View.GONE
        }
    }

    /**
     * Sizes, the progress bar drawable, the bottom-centred progress bar layout and the visibility
     * listener are set only on first use.
     */
    private fun initDownloadView() {
        if (downloadInitialized) {
            return
        }
        downloadInitialized = true
        downloadView?.let {
            val bgColor = -1291845632
            it.markBackground = bgColor
            val progressBarWidth = DpToPxDef.RESOLUTION_100_DP
            //暂停button图标
            val pauseImgSize = DpToPxDef.RESOLUTION_20_DP
            it.type = 1
            it.progressBarWidth = progressBarWidth
            it.borderRadius = 2
            it.defaultProgressBarWidth = progressBarWidth
            it.pauseImgSize = pauseImgSize
            it.progressBarDrawable = R.drawable.download_oa_progress_bar
            it.pauseTextVisibility = View.GONE
            it.isProgressShow = false
            var layoutParams: RelativeLayout.LayoutParams
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layoutParams.bottomMargin = ResolutionUtils.dip2Px(17f)
            it.progressBarLP = layoutParams

            it.bubbleSvga = ImBubbleConfig.BUSINESS_DOWNLOAD_BUBBLE_URL
            it.markBackground = Color.TRANSPARENT
            it.downloadViewType = 1
            // Whenever the download view reports a visibility change, buttonMark follows it.
            it.downloadViewListener = object : GameDownloadingView.IDownloadViewListener {
                override fun onVisibilityleChange(isShow: Boolean) {
                    setButtonMarkVisible(isShow)
                }
            }
        }
    }

    private fun setButtonMarkVisible(isVisble: Boolean) {
        buttonMarkView?.visibility = if (isVisble) View.VISIBLE else View.GONE
    }

    override fun setData(data: T) {
        bindData(data)
    }

}
