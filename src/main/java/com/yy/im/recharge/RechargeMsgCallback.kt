/*
 * Recharge page callback that adds nothing to BaseMsgCallback.
 */
package com.yy.im.recharge

import com.yy.im.chatim.BaseMsgCallback
import com.yy.im.module.room.callback.MsgUiCallback

class RechargeMsgCallback (callback: MsgUiCallback): BaseMsgCallback(callback)
