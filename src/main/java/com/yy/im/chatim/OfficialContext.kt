package com.yy.im.chatim

import android.content.Context

import com.yy.appbase.core.DefaultController
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager
import com.yy.hiyo.mvp.base.PageMvpContext
import com.yy.im.module.room.refactor.BaseImMsgCallback

/**
 * 官方消息页面的上下文
 *
 * @constructor
 *
 * @param controller 控制器
 * @param eventHandler 消息事件处理
 */
class OfficialContext constructor(private val controller: DefaultController, val eventHandler: BaseImMsgCallback)  :
    PageMvpContext(controller.getEnvironment().context, "Official") {

    /**dialog管理*/
    private val mDialogLinkManager: DialogLinkManager by lazy { DialogLinkManager(context as Context) }

}
