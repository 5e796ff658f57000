/*
 * Throttles navigation to other pages: the first check claims the flag and schedules its reset, so
 * later checks report a cooldown until the reset runs.
 */
package com.yy.im.module.room.refactor.viewmodel

import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.im.chatim.IMViewModel

class CanGoOtherPageVM : IMViewModel() {

    @Volatile
    var canGoOtherPage = true
        private set


    private val resetRunnable = Runnable {
        canGoOtherPage = true
    }

    fun startCooldown() {
        canGoOtherPage = false
        YYTaskExecutor.execute(resetRunnable, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending reset so it cannot fire after the view model is destroyed.
        YYTaskExecutor.removeTask(resetRunnable)
    }

    /**
     * 检查当前是否处于跳转冷却中，如果不在冷却中会自动启动冷却
     * @return true: 冷却中，不能跳转, false: 可以跳转
     */
    fun checkCanGo(): Boolean {
        return if (canGoOtherPage) {
            startCooldown()
            false
        } else {
            true
        }
    }
}
