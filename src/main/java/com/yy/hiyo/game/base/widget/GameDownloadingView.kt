package com.yy.hiyo.game.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.yy.hiyo.game.base.bean.GameInfo

/**
 * A game's download button and progress, as the game module draws it over a card. The game
 * module's downloads are not in this build: the view keeps how it is to look and the game it is
 * for, and tells its listener when it is shown or hidden.
 */
class GameDownloadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    interface IDownloadViewListener {
        fun onVisibilityleChange(isShow: Boolean)
    }

    var gameInfo: GameInfo? = null
    var markBackground: Int = 0
    var type: Int = 0
    var progressBarWidth: Int = 0
    var defaultProgressBarWidth: Int = 0
    var borderRadius: Int = 0
    var pauseImgSize: Int = 0
    var progressBarDrawable: Int = 0
    var pauseTextVisibility: Int = View.VISIBLE
    var isProgressShow: Boolean = true
    var progressBarLP: RelativeLayout.LayoutParams? = null
    var bubbleSvga: String? = null
    var downloadViewType: Int = 0
    var downloadViewListener: IDownloadViewListener? = null

    /**
     * The view's own visibility is set first, so a listener that reads it back sees the new value.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // INVISIBLE and GONE both count as hidden, and the listener hears every call, even one
        // that changes nothing.
        downloadViewListener?.onVisibilityleChange(visibility == View.VISIBLE)
    }
}
