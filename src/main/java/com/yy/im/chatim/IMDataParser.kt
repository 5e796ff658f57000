/*
 * Builds typed message data for the subclass's generic types: parseMsg reads the subclass's type
 * arguments by reflection, decodes the message JSON with the first and the push payload JSON with
 * the second, then fills the DB bean. fromDbBean skips JSON and only wraps a stored bean.
 */
package com.yy.im.chatim

import com.yy.appbase.data.ImMessageDBBean
import com.yy.base.env.RuntimeContext
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.im.base.MsgData
import com.yy.hiyo.im.base.data.BaseContent
import com.yy.hiyo.im.base.data.BasePushPayLoad
import com.yy.hiyo.im.base.data.NewImData

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 按子类的泛型参数把消息内容和推送数据解析为对应的消息数据
 */
abstract class IMDataParser<CONTENT : BaseContent, PUSH : BasePushPayLoad, T : NewImData<CONTENT, PUSH>> {

    abstract fun createData() : T

    open fun parseMsg(item : MsgData) : T? {
        val data = createData()

        // For a subclass declared as X : IMDataParser<A, B, C>, this yields [A, B, C]. In debug
        // builds a missing result throws; otherwise it returns null.
        val allActualTypes = getSuperTypeArguments(this::class.java)
        if (allActualTypes == null) {
            if (RuntimeContext.sIsDebuggable) {
                throw java.lang.IllegalArgumentException("检查 parseMsg 类型")
            }
            return null
        }
        val contentString = item.msg
        // A null msg or pushPayload leaves that part of data unset and does not fail the parse.
        contentString?.let {
            data.setContentJson(JsonParser.parseJsonObject(it, allActualTypes[0]) as CONTENT)
        }
        val pushPayLoad = item.pushPayload
        pushPayLoad?.let {
            data.setPushPayLoadJson(JsonParser.parseJsonObject(it, allActualTypes[1]) as PUSH)
        }
        data.buildMessageDBBean(item)
        return data
    }

    open fun fromDbBean(msgItem: ImMessageDBBean) : T? {
        val data = createData()
        data.setMsgDBBean(msgItem)
        return data
    }

    private fun getSuperTypeArguments(c: Class<*>): Array<out Type>? {
        var type: ParameterizedType? = null
        val types = c.genericInterfaces
        // If the class declares any interface, only the first one is inspected, and the superclass
        // is then not checked.
        if (types.isNotEmpty()) {
            val it = types[0]
            if (it is ParameterizedType) {
                type = it
            }
        } else {
            val temp = c.genericSuperclass
            if (temp is ParameterizedType) {
                type = temp
            }
        }
        return type?.actualTypeArguments
    }


}
