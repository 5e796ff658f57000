/*
 * Window-level callbacks for closing and for message item events, each event carrying the account
 * config with the message.
 */
package com.yy.im.oas.ui

import com.yy.framework.core.ui.UICallBacks
import com.yy.im.oas.AosConfig
import com.yy.im.oas.data.payload.BaseOaMessage

interface WindowCallback: UICallBacks {
    fun onClose()

    fun onItemClick(config: AosConfig, msg: BaseOaMessage)
    fun onItemLongClick(config: AosConfig, msg: BaseOaMessage): Boolean
    fun onItemExpose(config: AosConfig, msg: BaseOaMessage)
}
