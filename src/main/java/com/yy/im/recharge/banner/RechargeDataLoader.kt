/*
 * Sends one request for the recharge account's banner and turns the reply into a
 * RechargeDescription for the caller's callback, or passes a failure code and reason to it
 * instead.
 */
package com.yy.im.recharge.banner

import com.yy.appbase.callback.ICommonCallback
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import com.yy.im.recharge.data.RechargeDescription
import net.ihago.money.api.paylevel.GetRechargeDescriptionReq
import net.ihago.money.api.paylevel.GetRechargeDescriptionRes

/**
 * Asks the server for the recharge account's banner.
 */
class RechargeDataLoader {

    fun loadDescription(callback: ICommonCallback<RechargeDescription>) {
        ProtoManager.getInstance().sendRpc(GetRechargeDescriptionReq.Builder().build(), object :
            SimpleProtoCallback<GetRechargeDescriptionRes>("GetRechargeDescriptionRes") {
            override fun onResponse(message: GetRechargeDescriptionRes, code: Long, reason: String?) {
                // A reply with a non-success code still arrives here, so it becomes onFail and no
                // description is built.
                if (!ProtoManager.isSuccessCode(code)) {
                    callback.onFail(code.toInt(), reason)
                    return
                }
                val description = RechargeDescription()
                description.text = message.text ?: ""
                description.jumpUrl = message.jump_url ?: ""
                message.color_texts.forEach {
                    // A missing key becomes "", while value and color pass through and may be
                    // null.
                    description.colorTexts.add(RechargeDescription.ColorText(it.key ?: "", it.value, it.color))
                }
                // Icons are keyed by word, so a later icon with the same key replaces the earlier
                // one; icons with no key all share "".
                message.icons.forEach { description.icons[it.key ?: ""] = it.url ?: "" }
                callback.onSuccess(description)
            }

            override fun onError(reason: String?, code: Int) {
                super.onError(reason, code)
                callback.onFail(code, reason)
            }
        })
    }
}
