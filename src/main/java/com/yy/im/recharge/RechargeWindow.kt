/*
 * A window named RechargeAccount that holds one RechargeAccountPage, built from the given message
 * callback, uid and official context. The page is added to the base layer on construction, and the
 * controller reaches it through chatView.
 */
package com.yy.im.recharge

import android.content.Context
import com.yy.framework.core.ui.DefaultWindow
import com.yy.framework.core.ui.UICallBacks
import com.yy.im.chatim.OfficialContext
import com.yy.im.module.room.callback.MsgUiCallback

class RechargeWindow(context: Context, callBacks: UICallBacks, officialMsgUiCallback: MsgUiCallback, uid: Long, officialContext: OfficialContext) : DefaultWindow(context, callBacks,  "RechargeAccount") {
    val chatView =  RechargeAccountPage(context, officialMsgUiCallback, uid, officialContext)

    init {
        baseLayer.addView(chatView)
    }
}
