/*
 * Contract for message send adapters with three entry points: a bean plus an optional request
 * param, a request param alone, or an INewImData object. Each reports a SendImMsgRes through an
 * optional callback.
 */
package com.yy.im.chatim.callback

import com.yy.appbase.data.ImMessageDBBean
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.SendImMsgRes
import com.yy.hiyo.im.base.data.INewImData

interface MsgAdapterBase {

    fun sendMsg(param: ImMsgReqParam?, bean: ImMessageDBBean?, callback: IMsgReqCallback<SendImMsgRes>?)

    fun sendMsgParam(param: ImMsgReqParam, callback: IMsgReqCallback<SendImMsgRes>?)

    fun sendNewImData(data: INewImData, callback: IMsgReqCallback<SendImMsgRes>?)
}
