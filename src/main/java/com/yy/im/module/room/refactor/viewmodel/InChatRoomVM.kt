/*
 * Passes the page's lifecycle to a WindowListenerHub as window events: attach on ON_START, show on
 * ON_RESUME, hide on ON_STOP and detach in onDestroy, each only while the context has a window.
 * setPlaceHolder builds an InChatRoomPresenter that listens to that same hub.
 */
package com.yy.im.module.room.refactor.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.module.room.inchatroom.InChatRoomPresenter
import com.yy.im.module.room.lifeevent.WindowListenerHub
import com.yy.im.ui.widget.PlaceHolderView

/**
 * 聊天对象正在房间里时在占位处显示“在房间”标记；页面的生命周期作为窗口事件转给它
 */
class InChatRoomVM : IMViewModel() {

    private val windowEvents = WindowListenerHub()
    private var presenter: InChatRoomPresenter? = null

    fun setPlaceHolder(placeHolderView: PlaceHolderView?) {
        placeHolderView ?: return
        // A null placeholder leaves the presenter as it was; every later call builds a new
        // presenter on the same hub.
        presenter = InChatRoomPresenter(placeHolderView, mTargetUid, windowEvents)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        (mvpContext as IMContext).window?.let { windowEvents.onWindowAttach(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        (mvpContext as IMContext).window?.let { windowEvents.onWindowShow(it) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        (mvpContext as IMContext).window?.let { windowEvents.onWindowHide(it) }
    }

    override fun onDestroy() {
        (mvpContext as IMContext).window?.let { windowEvents.onWindowDetach(it) }
        super.onDestroy()
    }
}
