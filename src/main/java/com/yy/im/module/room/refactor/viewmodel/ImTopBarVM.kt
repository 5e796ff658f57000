package com.yy.im.module.room.refactor.viewmodel

import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.module.room.SingleUserIMTitleLayout

/**
 * 标题栏：显示聊天对象，返回键关闭页面，语音开关
 */
class ImTopBarVM : IMViewModel() {

    private var titleLayout: SingleUserIMTitleLayout? = null

    /**
     * Null only clears; bindTarget then does nothing until a layout is set.
     */
    fun setTitleLayout(titleLayout: SingleUserIMTitleLayout?) {
        this.titleLayout = titleLayout
        titleLayout ?: return
        bindTarget()
        titleLayout.setBackClickListener { onBack() }
    }

    /** Shows the chat partner's profile as known now. */
    fun bindTarget() {
        // The profile may be null before it loads; ImUserInfoVM calls this again when the target's
        // profile arrives.
        titleLayout?.bindUser((mvpContext as IMContext).imUserInfoVM.targetUserInfo())
    }

    /** Leaves the chat, as the back key does once the input is closed. */
    fun onBack() {
        (mvpContext as IMContext).callback.onClose()
    }

    /** Turns this side's voice off, as entering a voice room does. */
    fun closeMic() {
        titleLayout?.setMyVoiceStatus(0)
    }

    fun onLogout() {
        closeMic()
    }
}
