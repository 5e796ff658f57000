package com.yy.im.module.room.refactor.viewmodel

import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel

/**
 * 引导：IM_SHOW_GUIDE 时亮出打招呼按钮
 */
class ImGuideVM : IMViewModel() {

    /**
     * The cast assumes the page's context is an IMContext; any other context throws here.
     */
    fun showGuide() {
        // The post view model shows the hi button when the invite area goes away.
        (mvpContext as IMContext).postVM.hideInvite(mTargetUid)
    }
}
