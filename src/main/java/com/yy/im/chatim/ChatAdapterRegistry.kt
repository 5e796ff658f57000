/*
 * Routes a message type code to the adapter that handles it, using two separate maps: one keyed by
 * inner message type and one for extra types. Every adapter, including the shared fallback, is
 * built once at construction from the same message model and listener list. Looking up a type that
 * was never registered returns the fallback adapter instead of null.
 */
package com.yy.im.chatim

import com.yy.hiyo.im.base.IMsgSendListener
import com.yy.im.chatim.adapter.BaseMsgAdapter
import com.yy.im.chatim.adapter.DefaultMsgAdapter
import com.yy.im.chatim.adapter.ImageSendAdapter
import com.yy.im.chatim.adapter.OrderMsgAdapter
import com.yy.im.chatim.adapter.SingleMsgAdapter
import com.yy.im.chatim.adapter.VoiceMsgAdapter
import com.yy.im.chatim.callback.ExtraMsgAdapter
import com.yy.im.chatim.callback.MsgAdapterBase
import ikxd.msg.MsgInnerType

/**
 * IM 消息处理在这里注册
 *
 */
class ChatAdapterRegistry(msgModel: ImMsgModel, listeners: MutableList<IMsgSendListener>) {

    /**
     * Keyed by inner message type values; putting a second adapter under the same key replaces the
     * first.
     */
    private val adapters: MutableMap<Int, BaseMsgAdapter>
    /**
     * Kept apart from the inner-type map, so the same number can lead to different adapters
     * depending on which lookup is used.
     */
    private val extraAdapters: MutableMap<Int, BaseMsgAdapter>
    private val defaultAdapter: DefaultMsgAdapter

    init {
        adapters = LinkedHashMap()
        extraAdapters = LinkedHashMap()
        defaultAdapter = DefaultMsgAdapter(msgModel, listeners)
        // 内在type
        putAdapter(MsgInnerType.kMsgInnerPic.value, ImageSendAdapter(msgModel, listeners))
        putAdapter(MsgInnerType.kMsgInnerVoice.value, VoiceMsgAdapter(msgModel, listeners))
        // The extra map uses raw numeric keys rather than enum values, and these keys have no tie
        // to the inner-type keys above.
        putExtraAdapter(66, SingleMsgAdapter(msgModel, listeners))
        putExtraAdapter(26, OrderMsgAdapter(msgModel, listeners))
    }

    private fun putAdapter(type: Int, adapter: BaseMsgAdapter) {
        adapters[type] = adapter
    }

    private fun putExtraAdapter(type: Int, adapter: BaseMsgAdapter) {
        extraAdapters[type] = adapter
    }

    /**
     * Any type not put in the inner map returns defaultAdapter, so the result is not null in
     * practice despite the nullable return type.
     */
    fun getAdapter(type: Int): MsgAdapterBase? {
        return if (adapters.containsKey(type)) {
            adapters[type]
        } else defaultAdapter
    }

    /**
     * Same fallback rule as getAdapter, applied to the extra map and returned as ExtraMsgAdapter.
     */
    fun getExtraAdapter(type: Int): ExtraMsgAdapter? {
        return if (extraAdapters.containsKey(type)) {
            extraAdapters[type]
        } else defaultAdapter
    }
}
