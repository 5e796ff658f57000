package com.yy.im.chatim

import com.yy.hiyo.im.base.data.IIMdata

/**
 * 消息更新监听
 *
 */
interface IMMessageListener {

    /**
     * 消息加载完成，刷新消息列表
     * @param imList 当前所有消息
     * @param isPullRefresh 是否下拉刷新而来的消息更新
     */
    fun onMessageListUpdated(imList: MutableList<IIMdata>, isPullRefresh: Boolean) {

    }

    /**
     * 消息加载完成，刷新消息列表
     * @param imList 当前所有消息
     * @param msg 新增的消息
     */
    fun onMessageAdded(imList: MutableList<IIMdata>, msg: IIMdata) {

    }

}
