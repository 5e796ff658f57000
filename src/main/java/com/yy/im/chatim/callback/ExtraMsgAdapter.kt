/*
 * Declares one hook, onMsgSaved, that receives a nullable message bean.
 */
package com.yy.im.chatim.callback

import com.yy.appbase.data.ImMessageDBBean

interface ExtraMsgAdapter {
    fun onMsgSaved(data: ImMessageDBBean?)
}
