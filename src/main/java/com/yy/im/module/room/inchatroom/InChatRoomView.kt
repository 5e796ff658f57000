/*
 * Inflates the in-chat-room badge and drives its SVGA animation and a timed slide-out.
 * setActive(true) shows the badge, loads and starts the animation, and schedules hideAction to
 * slide it after three seconds. setActive(false) stops the animation, hides the view and cancels
 * the pending slide. playSvga and stopSvga let the owner pause and resume the animation with the
 * window.
 */
package com.yy.im.module.room.inchatroom

import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYLinearLayout
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.LanguageUtils
import com.yy.base.utils.ResolutionUtils
import com.yy.framework.core.ui.svga.ISvgaLoadCallback
import com.yy.hiyo.dyres.api.DyResLoader
import com.yy.hiyo.im.base.DR
import com.yy.im.R

class InChatRoomView(context: Context?) : YYLinearLayout(context) {
    private lateinit var mRootView: View
    // Slides the view out a while after it has been shown; one runnable, so removing it works.
    private val hideAction: FunctionRunnable

    init {
        initView()
        hideAction = FunctionRunnable { slideOut() }
    }

    /**
     * Inflates the layout into this view itself, centers children vertically and adds 13 dp of
     * left padding.
     */
    private fun initView() {
        mRootView =
            LayoutInflater.from(context).inflate(R.layout.layout_im_in_chatroom, this)
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.shape_in_chatroom_bg)
        setPadding(ResolutionUtils.dip2Px(13f), 0, 0, 0)
    }

    fun setActive(active: Boolean) {
        if (active) {
            visibility = View.VISIBLE
            // The animation starts only after the resource loads; a failure is only logged, and
            // the badge stays visible without animation.
            DyResLoader.loadSvga(
                mRootView.findViewById(R.id.svga_in_chatroom),
                DR.profile_page_in_chat_room,
                object : ISvgaLoadCallback {
                    override fun onFinished(svgaVideoEntity: SVGAVideoEntity) {
                        mRootView.findViewById<SVGAImageView>(R.id.svga_in_chatroom)?.run {
                            startAnimation()
                        }
                    }
                    override fun onFailed(e: Exception) {
                        MLog.error(TAG, "load svga failed, ${e.message}")
                    }
                })
            // Unless setActive(false) removes it first, slideOut runs on the main thread 3000 ms
            // later.
            YYTaskExecutor.postToMainThread(hideAction, 3000L)
        } else {
            mRootView.findViewById<SVGAImageView>(R.id.svga_in_chatroom).stopAnimation()
            visibility = View.GONE
            YYTaskExecutor.removeRunnableFromMainThread(hideAction)
        }
    }

    private fun slideOut() {
        val textView =
            mRootView.findViewById<View>(R.id.tv_in_chatroom) as YYTextView
        // The shift equals the text's measured width. With 120 px of text, LTR animates
        // translationX from 0 to 120 over 200 ms; RTL animates to -120 minus 7 dp in pixels.
        val dis = textView.measuredWidth.toFloat()
        if (LanguageUtils.isRtl()) {
            ObjectAnimator.ofFloat(
                this@InChatRoomView,
                "translationX",
                0f,
                -dis - ResolutionUtils.dip2Px(7f).toFloat()
            ).setDuration(200L).start()
        } else {
            ObjectAnimator.ofFloat(this@InChatRoomView, "translationX", 0f, dis)
                .setDuration(200L)
                .start()
        }
        // Clears any further pending post of hideAction, such as one left by a repeated
        // setActive(true).
        YYTaskExecutor.removeRunnableFromMainThread(hideAction)
    }

    /**
     * Restarts the animation without reloading the resource, and does nothing if no SVGA view is
     * found.
     */
    fun playSvga() {
        mRootView.findViewById<SVGAImageView>(R.id.svga_in_chatroom)?.run {
            startAnimation()
        }
    }

    fun stopSvga() {
        mRootView.findViewById<SVGAImageView>(R.id.svga_in_chatroom)?.run {
            stopAnimation()
        }
    }

    companion object{
        private const val TAG = "InChatRoomView"
    }
}
