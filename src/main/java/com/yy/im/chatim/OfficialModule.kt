/*
 * Owns an OfficialContext and drives it through create, start, resume, stop and destroy. The host
 * calls these methods in page order.
 */
package com.yy.im.chatim

import androidx.lifecycle.Lifecycle

import com.yy.appbase.core.DefaultController
import com.yy.base.logger.MLog
import com.yy.im.module.room.refactor.BaseImMsgCallback

/**
 * 官方消息module管理，负责创建上下文，监听生命周期
 *
 * @constructor
 *
 * @param controller 上下文
 * @param clickVm    消息事件处理
 */
class OfficialModule constructor(
    /**
     * 顶层上下文
     */
    private val controller: DefaultController,
    /**
     * 消息事件处理
     */
    clickVm: BaseImMsgCallback
) {

    /**
     * 生命周期监听主模块，管理聊天窗口模块的生命周期

     */
    val officialContext by lazy {
        OfficialContext(controller, clickVm)
    }

    init {
        logInitTime()
        // Touching the lazy officialContext here builds it during construction, so the later
        // lifecycle calls reuse the same instance.
        officialContext.onEvent(Lifecycle.Event.ON_CREATE)
    }

    private fun logInitTime() {
        val now = System.currentTimeMillis()
        MLog.info("IMModule", "initViewModel cost ${System.currentTimeMillis() - now} ms")
    }

    fun onStart() {
        officialContext.onEvent(Lifecycle.Event.ON_START)
    }

    fun onResume() {
        officialContext.onEvent(Lifecycle.Event.ON_RESUME)
    }

    fun onStop() {
        officialContext.onEvent(Lifecycle.Event.ON_STOP)
    }

    fun onDestroy() {
        // Destroy calls the context's onDestroy instead of sending an ON_DESTROY event.
        officialContext.onDestroy()
    }
}
