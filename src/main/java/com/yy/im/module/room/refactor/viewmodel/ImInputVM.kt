package com.yy.im.module.room.refactor.viewmodel

import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.chatim.adapter.LengthLimitToast
import com.yy.im.module.room.InputLayout

/**
 * 底部输入框：发送文本（超长时提示），返回键先收起键盘和表情面板
 */
class ImInputVM : IMViewModel(), InputLayout.InputListener {

    private var inputLayout: InputLayout? = null

    fun setInputLayout(inputLayout: InputLayout?) {
        this.inputLayout = inputLayout
        inputLayout ?: return
        inputLayout.initInput()
        inputLayout.initEmotion()
        inputLayout.initToolbar()
        inputLayout.setInputListener(this)
    }

    override fun sendTextMessage(content: String?) {
        if (content.isNullOrBlank()) {
            return
        }
        if (content.length > MAX_TEXT_LENGTH) {
            YYTaskExecutor.removeRunnableFromMainThread(LengthLimitToast)
            YYTaskExecutor.postToMainThread(LengthLimitToast)
            return
        }
        val context = mvpContext as IMContext
        val target = context.imUserInfoVM.targetUserInfo()
        context.imMsgVm.sendText(content, mTargetUid, target?.avatar, target?.nick)
        clearInput()
    }

    override fun onInputClosed() {
        closeInput()
    }

    /**
     * Back closes the keyboard or the emoticon panel when either is open, and is then taken;
     * otherwise it is left to the page.
     */
    fun handleBackPress(): Boolean {
        val handler = inputLayout?.emoticonHandler ?: return false
        if (handler.isEmoticonViewVisible || handler.isSoftKeyboardShowing) {
            closeInput()
            return true
        }
        return false
    }

    private fun closeInput() {
        inputLayout?.emoticonHandler?.let {
            it.hideSoftKeyboard()
            it.hideEmoticonView()
        }
    }

    /** The input can't be used: there is none, or it is switched off. */
    fun isInputLocked(): Boolean = inputLayout?.isEnabled != true

    /** The emoticon panel is open, so the page keeps its tap-to-close layer up. */
    fun hasPermission(): Boolean = inputLayout?.emoticonHandler?.isEmoticonViewVisible == true

    fun clearInput() {
        inputLayout?.setInputText("")
    }

    companion object {
        /** The longest text one message may carry. */
        const val MAX_TEXT_LENGTH = 500
    }
}
