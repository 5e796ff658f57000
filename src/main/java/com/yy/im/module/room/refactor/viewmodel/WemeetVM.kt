/*
 * Adds a leading hint message to a chat opened from a WeMeet match. On a list update it reads the
 * match record for the target uid from the current user's database box and builds a WeMeet message
 * from the stored nick and time. If there is no record but the chat came from a match, it builds a
 * user message from the loaded user info instead. The message is kept in pendingMessage and
 * inserted at position 1, and later list notifications insert the kept message again.
 */
package com.yy.im.module.room.refactor.viewmodel

import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.MyBox
import com.yy.appbase.data.WeMeetMatchesDBBean
import com.yy.appbase.service.IDBService
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMMessageListener
import com.yy.im.chatim.IMViewModel
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.utils.ImMessageFactory

class WemeetVM : IMViewModel() {

    private var pendingMessage: ChatMessageData? = null

    /**
     * Reached from onInit, so this call performs the base initialisation before the list listener
     * is registered.
     */
    fun initImListener(mvpContext: IMContext) {
        super.onInit(mvpContext)
        mvpContext.imMsgVm.addListener(object : IMMessageListener {
            override fun onMessageListUpdated(imList: MutableList<IIMdata>, isUpdate: Boolean) {
                // Only updates start a new database lookup, while a kept message is inserted on
                // every notification.
                if (isUpdate) {
                    loadWeMeetMessage(mTargetUid, imList)
                }

                pendingMessage?.let {
                    insertPendingMessage(it, imList)
                }
            }

            override fun onMessageAdded(imList: MutableList<IIMdata>, msg: IIMdata) {
                super.onMessageAdded(imList, msg)
            }
        })
    }

    override fun onInit(context: IMContext) {
        initImListener(context as IMContext)
    }

    /**
     *  填充weMeet前置提醒消息（fake message）
     * */
    fun loadWeMeetMessage(index: Long, imList: MutableList<IIMdata>) {
        val boxForCurUser =
            serviceManager.getService(IDBService::class.java).boxForCurUser(WeMeetMatchesDBBean::class.java)
        // Index is the target uid here, and the lookup is skipped when the current user has no
        // box.
        boxForCurUser?.getItemByIndex(index, object : MyBox.IGetItemsCallBack<WeMeetMatchesDBBean> {
            override fun onLoaded(list: ArrayList<WeMeetMatchesDBBean>?) {
                if (list != null && !list.isEmpty()) {
                    val weMeetNameBean = list[0]
                    if (weMeetNameBean is WeMeetMatchesDBBean) {
                        val weMeetMessageBean = ImMessageFactory.createWeMeetMessage(
                            AccountUtil.getUid(),
                            index,
                            weMeetNameBean.nick,
                            weMeetNameBean.time)
                        pendingMessage = ChatMessageData(weMeetMessageBean)
                        insertPendingMessage(ChatMessageData(weMeetMessageBean), imList)
                    }
                } else if ((mvpContext as IMContext).mMsgBundle.fromWemeetMatch) {
                    (mvpContext as IMContext).imUserInfoVM.userInfoMap[mTargetUid]?.let {
                        val uid = AccountUtil.getUid()
                        val weMeetMessageBean = ImMessageFactory.createUserMessage(uid, index, it.nick)
                        pendingMessage = ChatMessageData(weMeetMessageBean)
                        insertPendingMessage(ChatMessageData(weMeetMessageBean), imList)
                    }
                }
            }
        })
    }

    fun insertPendingMessage(message: ChatMessageData, imList: MutableList<IIMdata>) {
        if (imList.isEmpty()) {
            return
        }
        // Position 1 puts the message after the first entry, so [a, b, c] becomes [a, msg, b, c].
        // The empty check above avoids an out-of-range index on an empty list.
        imList.add(1, message)
    }
}
