/*
 * Tracks friendship with the chat target and injects friend-guide messages into the message list.
 * Initialization routes the guide presenter's updates to the public screen and watches added
 * messages. requestFriendStatus posts a uid query through the global notification center on the
 * main thread and stores the first returned type in friendStatus.
 */
package com.yy.im.module.room.refactor.viewmodel

import com.yy.appbase.data.ImMessageDBBean
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMMessageListener
import com.yy.im.chatim.IMViewModel
import com.yy.im.friendguide.FriendGuidePresenter
import com.yy.im.listener.IdListChangeListener
import com.yy.im.messagedefs.ChatNotificationDef
import com.yy.im.viewmodel.FriendListViewModel

class FriendShipVM : IMViewModel() {

    private val friendCache = FriendGuidePresenter()
    /**
     * Stays 0 until a response arrives, then becomes 1 or 2.
     */
    var friendStatus = 0
        private set

    fun initWithContext(mvpContext: IMContext) {
        super.onInit(mvpContext)
        friendCache.setListener(object : FriendGuidePresenter.MessageUpdateListener {
            override fun onMessageUpdated(imMessageDBBean: ImMessageDBBean) {
                mvpContext.imPublicScreenVM.addMessage(imMessageDBBean)
            }
        })
        mvpContext.imMsgVm.addListener(object : IMMessageListener {
            override fun onMessageAdded(imList: MutableList<IIMdata>, msg: IIMdata) {
                super.onMessageAdded(imList, msg)
                // Only messages of type 40 produce a follow-up; the presenter's result, if not
                // null, is appended to the same list the listener received.
                if (msg.messageDBBean != null && msg.messageDBBean.msgType == 40) {
                    val nextMsg = friendCache.createMessage(msg.messageDBBean, mTargetUid)
                    if (nextMsg != null) {
                        imList.add(nextMsg)
                    }
                }
            }

            override fun onMessageListUpdated(imList: MutableList<IIMdata>, isPaging: Boolean) {
                super.onMessageListUpdated(imList, isPaging)
            }
        })
    }

    override fun onInit(context: IMContext) {
        // Delegates to initWithContext, which in turn calls the base onInit.
        initWithContext(context as IMContext)
    }

    private fun setFriendStatus(status: Int) {
        // Any type other than 1, for example 0 or 3, maps to 2.
        friendStatus = if (1 == status) 1 else 2
    }

    fun requestFriendStatus(targetUid: Long) {
        val uidList = ArrayList<Long>()
        uidList.add(targetUid)
        YYTaskExecutor.postToMainThread {
            NotificationCenter.getGlobalInstance().notify(
                Notification.obtain(
                    ChatNotificationDef.notifIdThirteenth,
                    FriendListViewModel.UidRequest(object : IdListChangeListener {
                        override fun onIdsAndTypesChanged(
                            uids: List<Long>, typeList: List<Int>?
                        ) {
                            // Only the first type is used, matching the single uid sent; a null or
                            // empty list leaves friendStatus unchanged.
                            if (typeList != null && !typeList.isEmpty()) {
                                setFriendStatus(typeList[0])
                            }
                        }

                        override fun onIdsChangedWithType(uids: List<Long>, type: Int) {

                        }
                    }, uidList)
                )
            )
        }

    }
}
