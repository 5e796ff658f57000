/*
 * Hosts the voice record view in a frame layout, showing it only when the voice service reports
 * voice valid for the IM scene. It also moves the layout's bottom margin to clear the emoticon
 * view. Call setContainer first, because while the container is null the other calls change
 * nothing.
 */
package com.yy.im.module.room.refactor.viewmodel

import android.view.View
import android.view.ViewGroup

import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.hiyo.voice.base.offlinevoice.IVoiceChatService
import com.yy.hiyo.voice.base.offlinevoice.VoiceScene
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel

class RecordVM : IMViewModel() {

    private var container: YYFrameLayout? = null

    /**
     * 调节底部距离
     */
    fun adjustBottomMargin(emoticonView: View, isShow: Boolean) {
        // The value is null when no container has been set.
        val lp = container?.getLayoutParams() as ViewGroup.MarginLayoutParams?

        if (!isShow) {
            lp?.bottomMargin = 0
            container?.setLayoutParams(lp)
            return
        }

        // Posting waits until the emoticon view is laid out, so measuredHeight holds its real
        // height; for example, a 300px panel gives a 300px bottom margin.
        emoticonView.post {
            lp?.bottomMargin = emoticonView.measuredHeight
            container?.setLayoutParams(lp)
        }
    }

    fun setContainer(container: YYFrameLayout?) {
        this.container = container
    }

    /**
     * 显示
     */
    fun showVoiceView() {
        // When voice is not valid, nothing is attached and the container's visibility is left
        // unchanged.
        if (isVoiceChatValid) {
            val view = (mvpContext as IMContext).imBottomVM.recordView
            if (view != null) {
                container?.addView(view)
            }
            container?.visibility = View.VISIBLE
        }
    }

    /**
     * 检查声音有效
     */
    val isVoiceChatValid: Boolean
        get() {
            val service = serviceManager.getService(IVoiceChatService::class.java)
            return service.isVoiceValid(VoiceScene.IM)
        }
}
