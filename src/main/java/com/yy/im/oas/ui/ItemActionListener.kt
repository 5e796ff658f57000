/*
 * Callbacks for clicks, long presses and exposure of one message item.
 */
package com.yy.im.oas.ui

import com.yy.im.oas.data.payload.BaseOaMessage

interface ItemActionListener {
    fun onMsgClick(msg: BaseOaMessage)
    fun onMsgLongClick(msg: BaseOaMessage): Boolean
    fun onMsgExpose(msg: BaseOaMessage)
}
