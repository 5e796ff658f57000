/*
 * Sets up one chat page. It builds an IMContext from the controller, callback, dispatcher and
 * dialog manager, then fills it from the page bundle. It touches every view model property and
 * sends ON_CREATE. The host then forwards each later lifecycle call, and IMContext does the real
 * work.
 */
package com.yy.im.chatim

import android.os.Bundle

import androidx.lifecycle.Lifecycle

import com.yy.appbase.core.DefaultController
import com.yy.base.logger.MLog
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager
import com.yy.im.chatim.msg.ImPageParams
import com.yy.im.chatim.ui.BackPressHandler
import com.yy.im.module.room.lifeevent.ImLifeListenerHub

/**
 * 图文聊天module管理，负责创建任务管理容器，监听生命周期
 *
 * @constructor
 *
 * @param controller 上下文
 * @param bundle     页面参数
 * @param callback   窗口回调接口
 */
class IMModule constructor(
    /**
     * 顶层上下文
     */
    private val controller: DefaultController,
    /**
     * 页面参数Bundle
     */
    private val bundle: Bundle?,
    /**
     * 窗口回调
     */
    private val callback: BackPressHandler,
    mImLifeEventDispatcher: ImLifeListenerHub,
    dialogLinkManager: DialogLinkManager
)  {

    /**
     * 生命周期监听主模块，管理聊天窗口模块的生命周期
     */

    val imContext: IMContext = IMContext(controller, callback, mImLifeEventDispatcher, dialogLinkManager)

    init {
        // This runs before any view model is read, because IMViewModel.mTargetUid lazily reads
        // mMsgBundle.targetUid from the context.
        imContext.mMsgBundle = ImPageParams.fromBundle(bundle)

        initViewModels()
        // ON_CREATE is sent only after every view model property in initViewModels has been read.
        imContext.onEvent(Lifecycle.Event.ON_CREATE)
    }

    private fun initViewModels() {
        // Each property is read and its value dropped, so the call exists for whatever reading it
        // does inside IMContext. The elapsed milliseconds are then logged.
        val now = System.currentTimeMillis()
        imContext.imClickEventVM

        imContext.inChatRoomVM //群聊

        imContext.wemeetVM //语音房

        imContext.imGuideVM //引导

        imContext.canGoOtherPageVM //是否能进入个人页或者游戏房

        imContext.imOutOfLineVM //掉线

        imContext.gameVM //游戏邀请

        imContext.friendShipVM

        imContext.hiidoReportVM //数据上报

        imContext.imTopBarVM //titlebar 里的windowVM

        imContext.postVM //顶部的弹幕 windowVM

        imContext.imMsgVm //消息显示列表 windowVm

        imContext.imBottomVM //底部bar controllerVM

        imContext.imInputVm //底部输入框 controllerVM

        imContext.imPublicScreenVM //windowVM 公屏列表

        imContext.imClickEventVM

        imContext.imUserInfoVM //用户信息ViewModel

        imContext.imSubscribeVM //订阅功能

        imContext.emptyViewVM //windowVM

        imContext.recordVM

        imContext.pushVM
        MLog.info("IMModule", "initViewModel cost ${System.currentTimeMillis() - now} ms")
    }

    fun onStart() {
        imContext.onEvent(Lifecycle.Event.ON_START)
    }

    fun onResume() {
        imContext.onEvent(Lifecycle.Event.ON_RESUME)
    }

    fun onStop() {
        imContext.onEvent(Lifecycle.Event.ON_STOP)
    }

    fun onDestroy() {
        // Destroy goes through IMContext.onDestroy rather than an ON_DESTROY event.
        imContext.onDestroy()
    }

    fun onPause() {
        imContext.onEvent(Lifecycle.Event.ON_PAUSE)
    }

    fun onReleaseView() {
        // This only detaches the window and sends no lifecycle event, so the context stays alive
        // until onDestroy.
        imContext.detachWindow()
    }


}
