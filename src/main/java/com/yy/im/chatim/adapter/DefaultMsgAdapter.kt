/*
 * Adds no behavior of its own and uses every BaseMsgAdapter implementation unchanged.
 */
package com.yy.im.chatim.adapter

import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.im.chatim.ImMsgModel

class DefaultMsgAdapter(msgModel: ImMsgModel, listeners: MutableList<IMsgSendListener>) : BaseMsgAdapter(msgModel, listeners)
