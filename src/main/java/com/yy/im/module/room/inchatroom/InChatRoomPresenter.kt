/*
 * Shows a badge on a placeholder when the followed user is in a channel, and lets a tap enter that
 * room. Construction registers a window listener and queries the channel center service for the
 * followed uid. The callback stores the channel id in roomId and calls updateView, which creates
 * the InChatRoomView when it is first needed. The destroyed flag is shared by the listener and
 * every entry point, and while it is set, results, updates and clicks are dropped.
 */
package com.yy.im.module.room.inchatroom

import com.yy.appbase.service.ServiceManagerProxy
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.framework.core.ui.AbstractWindow
import com.yy.hiyo.channel.base.EnterParam
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.channel.base.IRoomService
import com.yy.im.module.room.lifeevent.WindowListener
import com.yy.im.module.room.lifeevent.WindowListenerHub
import com.yy.im.ui.widget.PlaceHolderView

class InChatRoomPresenter(
    private val placeHolderView: PlaceHolderView,
    private val followUid: Long,
    private val dispatcher: WindowListenerHub
) {
    /**
     * Stays null until a query reports a channel; once created it is reused.
     */
    private var chatRoomView: InChatRoomView? = null
    private var roomId: String? = null
    /**
     * Window hide stops the animation and blocks updates; a later show unblocks them, and attach
     * and detach start and stop the animation.
     */
    private val mWindowEventListener by lazy {
        object :
                WindowListener {
            override fun onWindowAttach(window: AbstractWindow) {
                chatRoomView?.playSvga()
            }
            override fun onWindowDetach(window: AbstractWindow) {
                chatRoomView?.stopSvga()
            }
            override fun onWindowShow(window: AbstractWindow) {
                destroyed = false
            }
            override fun onWindowHide(window: AbstractWindow) {
                chatRoomView?.stopSvga()
                destroyed = true
            }
        }
    }
    /**
     * This is reset to false on window show, so it means currently hidden rather than permanently
     * torn down.
     */
    private var destroyed = false

    init {
        dispatcher.addListener(mWindowEventListener)
        queryUserChannel(followUid)
    }

    private fun queryUserChannel(uid:Long) {
        val uids =  ArrayList<Long>()
        uids.add(uid)
        ServiceManagerProxy.getServiceManager()?.getService(IChannelCenterService::class.java)
            ?.queryUserInWhereChannel(
                false,
                true,
                uids,//这个参数应该是关注的uid而不是room的owner uid
                object : IChannelCenterService.IQueryUsersCurChannelCallBack {

                    override fun onSuccess(uidAndCids: HashMap<Long, String>) {
                        if (destroyed) {
                            return
                        }
                        // Handling moves to the main thread because it creates and attaches views.
                        // An empty map deactivates an existing badge, while a non-empty map with
                        // no entry for this uid leaves the view as it is.
                        YYTaskExecutor.postToMainThread {
                            if (!FP.empty(uidAndCids)) {
                                // Example: for uid 42 and the map {42 to "abc"}, roomId becomes
                                // "abc" and the badge is shown active.
                                val cId = uidAndCids[uid]
                                if (!FP.empty(cId)) {
                                    roomId = cId.toString()
                                    updateView(true);
                                }
                            }else{
                                updateView(false)
                            }
                        }
                    }

                    override fun onError(errorCode: Int, errorTips: String, e: java.lang.Exception) {
                        MLog.error(TAG, "queryUserInWhereChannel error, code=%d, msg=%s", errorCode, errorTips)
                        if (destroyed) {
                            return
                        }
                        updateView(false);
                    }
                }
        )
    }

    /**
     * Passing true creates and attaches the view on the first call and then activates it. Passing
     * false only deactivates a view that already exists, so a first false result adds nothing.
     */
    fun updateView(status: Boolean) {
        if (destroyed) {
            return
        }
        if (!status && chatRoomView == null) {
            return
        }
        if (chatRoomView == null) {
            chatRoomView = InChatRoomView(placeHolderView.context)
            placeHolderView.attachView(chatRoomView)
        }
        chatRoomView?.setActive(status)
        // The listener reads roomId when tapped, so it always uses the latest stored channel id.
        chatRoomView?.setOnClickListener {
            enterRoom()
        }
    }

    private fun enterRoom() {
        // Taps while hidden, or before a channel id is known, do nothing.
        if (destroyed) {
            return
        }
        if (FP.empty(roomId)) {
            return
        }
        val enterParam = EnterParam.of(roomId)
            .entry(13)
            .build()
        enterParam.setExtra("follow_uid", followUid.toString())
        ServiceManagerProxy.getServiceManager()?.getService(IRoomService::class.java)?.enterRoom(enterParam)
    }

    companion object{
        private const val TAG = "InChatRoomPresenter"
    }
}
