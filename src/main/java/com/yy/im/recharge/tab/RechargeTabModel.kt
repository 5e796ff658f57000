/*
 * Requests the recharge tab list over ProtoManager with an empty ListRechargeTabInfoReq and
 * reports the result to an optional ICommonCallback. A success code with a non-null tab_list is
 * converted to BottomTabInfo objects and passed to onSuccess. A failing code or a missing list
 * goes to onFail with the response code and message. Transport errors go to onFail with the
 * error's code and reason.
 */
package com.yy.im.recharge.tab

import com.yy.appbase.callback.ICommonCallback
import com.yy.base.logger.MLog
import com.yy.hiyo.proto.ProtoManager
import com.yy.hiyo.proto.callback.SimpleProtoCallback
import com.yy.im.recharge.bottommenu.data.BottomTabInfo
import net.ihago.money.api.paylevel.ListRechargeTabInfoReq
import net.ihago.money.api.paylevel.ListRechargeTabInfoRes

class RechargeTabModel {

    fun requestTabs(callback: ICommonCallback<List<BottomTabInfo>>?) {
        val req = ListRechargeTabInfoReq.Builder().build()
        ProtoManager.getInstance().sendRpc(req, object :
            SimpleProtoCallback<ListRechargeTabInfoRes>("ListRechargeTabInfoRes") {
            // l is the response code and s its message; both are passed on to onFail when the
            // response can't be used.
            override fun onResponse(message: ListRechargeTabInfoRes, l: Long, s: String?) {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("RechargeTabModel", "requestRechargeTabInfo onResponse code=$l ")
                }

                if (ProtoManager.isSuccessCode(l) && message.tab_list != null) {
                    // The converted tabs are collected into a new ArrayList before they go to the
                    // callback.
                    val list = ArrayList<BottomTabInfo>()
                    list.addAll(BottomTabInfo.fromTabInfoList(message.tab_list))
                    callback?.onSuccess(list)
                } else {
                    // The Long code is narrowed with toInt(), so a value outside the Int range
                    // would wrap.
                    callback?.onFail(l.toInt(), s, null)
                }
            }

            override fun onError(reason: String?, code: Int) {
                super.onError(reason, code)
                // With a null callback the error is only logged.
                callback?.onFail(code, reason, null)
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("RechargeTabModel", "requestRechargeTabInfo onError=$reason, code=$code")
                }
            }
        })
    }
}
