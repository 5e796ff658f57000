/*
 * Declares canClose, which returns a Boolean, and onClose, for back-press handling.
 */
package com.yy.im.chatim.ui

interface BackPressHandler {

    fun canClose() : Boolean

    fun onClose()
}
