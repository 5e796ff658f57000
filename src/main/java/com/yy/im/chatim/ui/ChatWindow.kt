package com.yy.im.chatim.ui

import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager
import com.yy.framework.core.ui.DefaultWindow
import com.yy.framework.core.ui.UICallBacks
import com.yy.im.chatim.IMContext

/**
 * 图文聊天窗口：承载 IMRoomLayout，并记录最近一次触摸（长按菜单按它定位）
 */
class ChatWindow(imContext: IMContext, callBacks: UICallBacks) :
    DefaultWindow(imContext.context, callBacks, "IMChatWindow") {

    /**
     * A copy of the latest touch; null until the first touch.
     */
    private var lastMotionEvent: MotionEvent? = null

    init {
        // The room layout hands its views to the view models, so they are bound before the
        // window is pushed; the context then watches the keyboard over this window.
        baseLayer.addView(
            IMRoomLayout(imContext),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        imContext.attachWindow(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A copy, since the framework recycles the event after dispatch.
        lastMotionEvent?.recycle()
        lastMotionEvent = MotionEvent.obtain(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Replaced and recycled on the next touch: callers must not keep it or recycle it.
     */
    fun getLastMotionEvent(): MotionEvent? = lastMotionEvent

    override fun getWindowType(): Int = WINDOW_TYPE

    companion object {
        /** The chat window's type, as the pages that check the current window compare it. */
        const val WINDOW_TYPE = 100
    }
}
