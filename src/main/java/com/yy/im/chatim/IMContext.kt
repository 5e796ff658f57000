/*
 * Acts as the shared context for one chat page: it holds the controller, back-press handler,
 * lifecycle hub and dialog manager, and lazily creates each view model through getViewModel on
 * first read. attachWindow stores the ChatWindow and starts keyboard watching, and every keyboard
 * show or hide event is passed to each InviteStateListener added through addListener. detachWindow
 * stops the watching, and onDestroy clears the listeners, window and keyboard listener.
 * detachWindow must run before onDestroy, because afterwards both the window and keyboardListener
 * are null.
 */
package com.yy.im.chatim

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.yy.appbase.core.DefaultController
import com.yy.appbase.util.KeyboardHelper
import com.yy.framework.core.Environment
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager
import com.yy.hiyo.mvp.base.PageMvpContext
import com.yy.im.chatim.msg.ImPageParams
import com.yy.im.chatim.ui.BackPressHandler
import com.yy.im.chatim.ui.ChatWindow
import com.yy.im.module.room.lifeevent.ImLifeListenerHub
import com.yy.im.module.room.refactor.MessageClickHandler
import com.yy.im.module.room.refactor.callback.InviteStateListener
import com.yy.im.module.room.refactor.game.IMGameVM
import com.yy.im.module.room.refactor.viewmodel.CanGoOtherPageVM
import com.yy.im.module.room.refactor.viewmodel.EmptyViewVM
import com.yy.im.module.room.refactor.viewmodel.FriendShipVM
import com.yy.im.module.room.refactor.viewmodel.HiidoReportVM
import com.yy.im.module.room.refactor.viewmodel.IMPostVM
import com.yy.im.module.room.refactor.viewmodel.ImBottomVM
import com.yy.im.module.room.refactor.viewmodel.ImGuideVM
import com.yy.im.module.room.refactor.viewmodel.ImInputVM
import com.yy.im.module.room.refactor.viewmodel.ImMsgVM
import com.yy.im.module.room.refactor.viewmodel.ImOutOfLineVM
import com.yy.im.module.room.refactor.viewmodel.ImPublicScreenVM
import com.yy.im.module.room.refactor.viewmodel.ImPushVM
import com.yy.im.module.room.refactor.viewmodel.ImSubscribeVM
import com.yy.im.module.room.refactor.viewmodel.ImTopBarVM
import com.yy.im.module.room.refactor.viewmodel.ImUserInfoVM
import com.yy.im.module.room.refactor.viewmodel.InChatRoomVM
import com.yy.im.module.room.refactor.viewmodel.RecordVM
import com.yy.im.module.room.refactor.viewmodel.WemeetVM

/**
 * @Description: IM概念
 */
class IMContext(val controller: DefaultController,
                val callback: BackPressHandler,
                /**生命周期事件*/
                val mImLifeEventDispatcher: ImLifeListenerHub,
                val mDialogLinkManager: DialogLinkManager) : PageMvpContext(controller.environment.context, "IM") {
    /**
     * lateinit, so reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mMsgBundle: ImPageParams
    /**
     * Only attachWindow and onDestroy assign this, so the window getters below return null before
     * attach and after destroy.
     */
    var window: ChatWindow? = null
        private set

    /**
     * Public and mutable; addListener does not check for duplicates, so a listener added twice is
     * called twice per keyboard event.
     */
    val listeners = mutableListOf<InviteStateListener>()

    private var keyboardListener: KeyboardHelper.OnKeyboardShowListener? = null

    /**
     * Built directly with this context rather than through getViewModel, but it is still created
     * only on first access.
     */
    val imClickEventVM by lazy {
        MessageClickHandler(this)
    }

    /**
     * Each view model below is fetched from getViewModel on first read and the same instance is
     * returned afterwards.
     */
    val friendShipVM by lazy {
        getViewModel(FriendShipVM::class.java)
    }

    val gameVM by lazy {
        getViewModel(IMGameVM::class.java)
    }

    val canGoOtherPageVM by lazy {
        getViewModel(CanGoOtherPageVM::class.java)
    }

    val imGuideVM by lazy {
        getViewModel(ImGuideVM::class.java)
    }

    val imOutOfLineVM by lazy {
        getViewModel(ImOutOfLineVM::class.java)
    }

    val hiidoReportVM by lazy {
        getViewModel(HiidoReportVM::class.java)
    }

    val imTopBarVM by lazy {
        getViewModel(ImTopBarVM::class.java)
    }


    val postVM by lazy {
        getViewModel(IMPostVM::class.java)
    }

    val imBottomVM by lazy {
        getViewModel(ImBottomVM::class.java)
    }

    val imInputVm by lazy {
        getViewModel(ImInputVM::class.java)
    }


    val imPublicScreenVM by lazy {
        getViewModel(ImPublicScreenVM::class.java)
    }

    val inChatRoomVM by lazy {
        getViewModel(InChatRoomVM::class.java)
    }

    val imUserInfoVM by lazy {
        getViewModel(ImUserInfoVM::class.java)
    }

    val imSubscribeVM by lazy {
        getViewModel(ImSubscribeVM::class.java)
    }

    val emptyViewVM by lazy {
        getViewModel(EmptyViewVM::class.java)
    }

    val recordVM by lazy {
        getViewModel(RecordVM::class.java)
    }

    val imMsgVm by lazy {
        getViewModel(ImMsgVM::class.java)
    }

    val pushVM by lazy {
        getViewModel(ImPushVM::class.java)
    }

    val wemeetVM by lazy {
        getViewModel(WemeetVM::class.java)
    }

    fun getEnvironment(): Environment? = controller.environment

    fun getBaseLayer(): ViewGroup? = window?.getBaseLayer()

    fun getWindowType(): Int? = window?.getWindowType()

    fun getLastMotionEvent(): MotionEvent? = window?.getLastMotionEvent()

    fun attachWindow(window: ChatWindow) {
        this.window = window
        // The window was just assigned, so the non-null assertion holds. The same view is both
        // watched and handed to the listener's constructor.
        KeyboardHelper.watchKeyboardStatus(this.window as View?, obtainKeyboardListener(this.window!! as View))
    }

    /**
     * Resets local state before the base class teardown; later keyboard events find no listeners
     * to notify.
     */
    override fun onDestroy() {
        listeners.clear()
        window = null
        keyboardListener = null
        super.onDestroy()
    }

    fun detachWindow() {
        // Uses whatever window and keyboardListener are current; after onDestroy both arguments
        // are null.
        KeyboardHelper.unwatchKeyboardStatus(window as View?, keyboardListener)
    }

    private fun obtainKeyboardListener(view: View): KeyboardHelper.OnKeyboardShowListener {
        // The listener is created once and reused, so a later attachWindow keeps a listener built
        // around the first view passed in.
        if (keyboardListener == null) {
            keyboardListener = object : KeyboardHelper.OnKeyboardShowListener(view) {
                // 键盘显示状态变化时通知所有监听者
                override fun onShow(isShowing: Boolean, keyboardHeight: Int) {
                    // For example, when a 300-pixel keyboard opens, each listener receives
                    // onInviteChanged(true, 300).
                    for (listener in listeners) {
                        listener.onInviteChanged(isShowing, keyboardHeight)
                    }
                }
            }
        }
        // Non-null here because the branch above assigns it whenever it was null.
        return keyboardListener!!
    }

    fun addListener(listener: InviteStateListener) {
        listeners.add(listener)
    }
}
