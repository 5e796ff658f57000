/*
 * Shows the user's joined channels on the layout. It asks the channel center service for the list,
 * passing ChannelVisibilityFilter. Off the main thread, it fetches owner profiles to fill in
 * avatar and gender. It then sorts the items into five lists by role and plugin and hands them to
 * the page on the main thread. Reloads come from the retry click, the service's list-change
 * listener, login success and channel creation, while logout switches the page to its empty state.
 */
package com.yy.im.ui.window.specialtab.mychannel

import android.view.View
import androidx.arch.core.util.Function
import com.yy.appbase.kvo.UserInfoKS
import com.yy.appbase.kvomodule.KvoModuleManager
import com.yy.appbase.kvomodule.module.UserInfoModule
import com.yy.appbase.notify.NotificationIdDef
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.service.callback.OnProfileCallback
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.ResourceUtils
import com.yy.framework.core.INotify
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.hiyo.channel.base.EnterParam
import com.yy.hiyo.channel.base.IChannelCenterService
import com.yy.hiyo.channel.base.IRoomService
import com.yy.hiyo.channel.base.MyChannelItem
import com.yy.hiyo.channel.base.R
import com.yy.hiyo.channel.base.bean.MyJoinChannelItem

/**
 * The init block attaches click and retry listeners to the layout and registers with the channel
 * center service and three notifications, so onDestroy must be called to undo those registrations.
 */
class MyChannelListPresent(page: MyChannelListLayout) : INotify {
    private val tag = "ImModule_ChannelListPresent"
    // view
    private lateinit var page: MyChannelListLayout

    /**
     * Enters the tapped channel with entry 69. The item's own plugin data is checked first, and
     * the nested channelItem's plugin data is used only when the item is a MyChannelItem. If
     * neither has plugin data, no "pluginType" extra is set. If the service manager or room
     * service is missing, the tap does nothing.
     */
    private val itemClickListener = ChannelClickListener { channelInfo ->
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(tag, "onChannelItemClick: %s %s", channelInfo.cid, channelInfo.name)
        }
        val param = EnterParam.of(channelInfo.cid).entry(69).build()
        if (channelInfo.mPluginData != null) {
            param.setExtra("pluginType", channelInfo.mPluginData.mode)
        } else if (channelInfo is MyChannelItem && channelInfo.channelItem != null && channelInfo.channelItem.mPluginData != null) {
            param.setExtra("pluginType", channelInfo.channelItem.mPluginData.mode)
        }
        ServiceManagerProxy.getServiceManager()?.getService(IRoomService::class.java)?.enterRoom(param)
    }

    /**
     * Service-driven changes reload with refresh=false, so no loading state is shown and the
     * current list stays visible until the new data is posted.
     */
    private val joinedChannelsListener = object : IChannelCenterService.IControlConfigOrJoinedChannelsListener {
        /**
         * 我的频道配置或列表发生变化
         */
        override fun onMyJoinedChannelsListChange() {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "onMyJoinedChannelsListChange")
            }
            loadMyChannels(false)
        }
    }

    init {
        this.page = page
        this.page.setListener(itemClickListener)
        // Retry uses the default refresh=true, so the page shows its loading state before the
        // request.
        this.page.setOnStatusClickListener(View.OnClickListener {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "click retry")
            }
            loadMyChannels()
        })
        val channelCenterService =
            ServiceManagerProxy.getServiceManager()?.getService(IChannelCenterService::class.java)
        // The same listener instance is removed in onDestroy, so it must stay one field and must
        // not be recreated.
        channelCenterService?.addConfigOrMyJoinedChannelsListener(joinedChannelsListener)
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_LOGIN_OUT, this)
        NotificationCenter.getGlobalInstance().register(NotificationDef.N_LOGIN_SUCCESS, this)
        NotificationCenter.getGlobalInstance().register(NotificationIdDef.CHANNEL_CREATE_SUCCESS, this)
    }

    /** The page is gone: the service and the notifications no longer reach this presenter. */
    fun onDestroy() {
        ServiceManagerProxy.getServiceManager()?.getService(IChannelCenterService::class.java)
            ?.removeConfigOrMyJoinedChannelsListener(joinedChannelsListener)
        NotificationCenter.getGlobalInstance().unregisterAll(this)
    }

    /**
     * refresh both controls the loading indicator and is forwarded to the service. The result
     * arrives in a new JoinedChannelsCallback, which continues to the profile lookup or straight
     * to an empty display.
     */
    fun loadMyChannels(refresh : Boolean = true) {
        if (refresh) {
            page.showLoading()
        }
        val channelCenterService =
            ServiceManagerProxy.getServiceManager()?.getService(IChannelCenterService::class.java)
        channelCenterService?.getMyJoinedChannels(JoinedChannelsCallback(), refresh, ChannelVisibilityFilter)
    }

    /**
     * Collects each owner uid once, in first-seen order. For example, owners 5, 7, 5 give uids [5,
     * 7]. The full channel list goes to the callback, which matches the profiles back to the
     * channels.
     */
    private fun fetchOwnerProfiles(list: ArrayList<MyJoinChannelItem>?) {
        val uids = ArrayList<Long>()
        for (info in list!!) {
            if (list != null && !uids.contains(info.ownerUid)) {
                uids.add(info.ownerUid)
            }
        }
        val userModule = KvoModuleManager.getModule(UserInfoModule::class.java)
        userModule.getUserInfos(uids, OwnerProfileCallback(list))
    }

    inner class OwnerProfileCallback(private val channels: ArrayList<MyJoinChannelItem>?) : OnProfileCallback {

        /**
         * Wraps each non-null channel in a MyChannelItem and copies avatar and sex from every
         * profile whose uid equals the owner uid. If several profiles match, the last one wins.
         * Channels without a matching profile keep their defaults but are still listed.
         */
        override fun onSuccess(id: Int, userInfoKSList: List<UserInfoKS?>?) {
            val channelList = ArrayList<MyChannelItem>()
            for (item in channels!!) {
                if (item == null) {
                    continue
                }
                val channelItem =
                    MyChannelItem(false, item)
                if (!FP.empty(userInfoKSList)) {
                    for (userInfo in userInfoKSList!!) {
                        if (userInfo == null) {
                            continue
                        }
                        if (channelItem.ownerUid == userInfo.uid) {
                            channelItem.avatar = userInfo.avatar
                            channelItem.gender = userInfo.sex
                        }
                    }
                }
                channelList.add(channelItem)
            }
            sortChannelList(channelList)
        }

        override fun onFail(id: Int, msg: String?, response: String?) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "convertChannelInfo getUserInfos onFailed: %s", msg)
            }
            // Profile failure shows the same network error as a list failure. It is posted because
            // this callback's thread is not controlled here.
            YYTaskExecutor.postToMainThread { page.showNetworkError() }
        }

        override fun id(): Int {
            return 0
        }
    }

    inner class JoinedChannelsCallback :
        IChannelCenterService.IGetMyJoinedChannelsCallBack {
        override fun onSuccess(groupSummays: ArrayList<MyJoinChannelItem>?) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "refreshChannelList success size: %s", FP.size(groupSummays))
            }
            // A null or empty result clears all five sections directly and skips the profile
            // lookup.
            if (groupSummays == null || groupSummays.isEmpty()) {
                showChannelLists(
                    ArrayList(), ArrayList(),
                    ArrayList(), ArrayList(),
                    ArrayList()
                )
                return
            }
            // When the result arrives on the main thread, the profile fetch and sorting are moved
            // to a background task. Otherwise they run on the calling thread.
            if (YYTaskExecutor.isMainThread()) {
                YYTaskExecutor.execute { fetchOwnerProfiles(groupSummays) }
            } else {
                fetchOwnerProfiles(groupSummays)
            }
        }

        override fun onError(errorCode: Int, e: Exception?) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(tag, "refreshChannelList onError: %s", errorCode)
            }
            // The page call is posted to the main thread because onError may arrive on any thread.
            YYTaskExecutor.postToMainThread { page.showNetworkError() }
        }

    }

    /**
     * Role 15 and role 10 items are each split by plugin. A plugin id other than "base" goes to
     * the room list, while no plugin data or "base" goes to the chat list. Any other role, or
     * missing role data, goes to the joined list. For example, a role 10 item with plugin "base"
     * lands in adminChannelList.
     */
    private fun sortChannelList(list: List<MyChannelItem>?) {
        val myChannelList: MutableList<MyChannelItem> = ArrayList()
        val myRoomList: MutableList<MyChannelItem> = ArrayList()
        val adminChannelList: MutableList<MyChannelItem> = ArrayList()
        val manageRoomList: MutableList<MyChannelItem> = ArrayList()
        val joinedChannelList: MutableList<MyChannelItem> = ArrayList()
        if (list != null) {
            for (myChannelItem in list) {
                if (myChannelItem.myRoleData != null) {
                    val myRole = myChannelItem.myRoleData.roleType
                    if (myRole == 15) {
                        // myChannelItem 主持的语聊房
                        if (myChannelItem.channelItem.mPluginData != null && myChannelItem.channelItem.mPluginData.getPluginId() != "base") {
                            myRoomList.add(myChannelItem)
                        } else {
                            // 主持的聊天
                            myChannelList.add(myChannelItem)
                        }
                    } else if (myRole == 10) {
                        // 管理的语聊房
                        if (myChannelItem.channelItem.mPluginData != null && myChannelItem.channelItem.mPluginData.getPluginId() != "base") {
                            manageRoomList.add(myChannelItem)
                        } else {
                            // 管理的聊天
                            adminChannelList.add(myChannelItem)
                        }
                    } else {
                        // 成员
                        joinedChannelList.add(myChannelItem)
                    }
                } else {
                    MLog.debug(
                        tag,
                        "sortChannelList myRoleData is null add joinList: %s",
                        myChannelItem.name
                    )
                    joinedChannelList.add(myChannelItem)
                }
            }
        }
        // Each non-empty list is sorted by MyChannelItem's natural order. Only then is its final
        // element flagged as the last item, so the flag follows the sorted order. Empty lists are
        // skipped to avoid indexing at -1.
        if (!FP.empty(myChannelList)) {
            myChannelList.sort()
            myChannelList[myChannelList.size - 1].setLastItem(true)
        }
        if (!FP.empty(myRoomList)) {
            myRoomList.sort()
            myRoomList[myRoomList.size - 1].setLastItem(true)
        }
        if (!FP.empty(adminChannelList)) {
            adminChannelList.sort()
            adminChannelList[adminChannelList.size - 1].setLastItem(true)
        }
        if (!FP.empty(manageRoomList)) {
            manageRoomList.sort()
            manageRoomList[manageRoomList.size - 1].setLastItem(true)
        }
        if (!FP.empty(joinedChannelList)) {
            joinedChannelList.sort()
            joinedChannelList[joinedChannelList.size - 1].setLastItem(true)
        }
        showChannelLists(
            myChannelList,
            myRoomList,
            adminChannelList,
            manageRoomList,
            joinedChannelList
        )
    }

    /**
     * Game labels are set on the caller's thread for the three chat lists only; the room lists are
     * left as they are. The hide-status and data update are posted together, so the page switches
     * from any status view to the data in one main-thread step.
     */
    fun showChannelLists(
        myChannelList: List<MyChannelItem>,
        myRoomList: List<MyChannelItem>,
        adminChannelList: List<MyChannelItem>,
        manageRoomList: List<MyChannelItem>,
        joinedChannelList: List<MyChannelItem>
    ) {
        injectGameLabels(myChannelList)
        injectGameLabels(adminChannelList)
        injectGameLabels(joinedChannelList)

        YYTaskExecutor.postToMainThread(Runnable {
            page.hideAllStatus()
            page.setChannelData(
                myChannelList,
                myRoomList,
                adminChannelList,
                manageRoomList,
                joinedChannelList
            )
        })
    }

    /**
     * Only items whose source is "hago.game" are touched. A non-null indieGameName gives the
     * create-style label when role data reports 15 and the join-style label otherwise. A null name
     * sets the label to an empty string, clearing any earlier label.
     */
    private fun injectGameLabels(list: List<MyChannelItem>?) {
        list?.forEach { info ->
            if (info.channelItem.source == "hago.game") {
                info.channelItem.indieGameName?.let { gameName ->
                    // 创建者与成员展示不同的游戏标签
                    info.setGameLabel(
                        if (info.channelItem.myRoleData?.roleType == 15)
                            ResourceUtils.getString(R.string.tag_channel_game_group_create, gameName)
                        else
                            ResourceUtils.getString(R.string.tag_channel_game_group_join, gameName)
                    )
                } ?: run { info.setGameLabel("") }
            }
        }
    }

    /**
     * Passed to the service as an androidx Function; apply only forwards to accept so the rule can
     * also be called directly.
     */
    object ChannelVisibilityFilter : Function<MyJoinChannelItem, Boolean> {
        override fun apply(item: MyJoinChannelItem): Boolean {
            return accept(item)
        }

        fun accept(item: MyJoinChannelItem): Boolean {
            // 游戏频道仅在 transClient 时展示
            if ("hago.game" == item.source) {
                // Game channels pass only when transClient is true, while channels of every other
                // source always pass.
                return item.transClient

            } else {
                return true
            }
        }
    }

    /**
     * Logout only shows the no-data state without a request. Login success reloads with the
     * loading state, channel creation reloads silently, and a null or other notification is
     * ignored.
     */
    override fun notify(notification: Notification?) {
        if (notification != null && notification.id == NotificationDef.N_LOGIN_LOGIN_OUT) {
            page.showNoData()
        } else if (notification != null && notification.id == NotificationDef.N_LOGIN_SUCCESS) {
            loadMyChannels()
        } else if (notification != null && notification.id == NotificationIdDef.CHANNEL_CREATE_SUCCESS) {
            loadMyChannels(false)
        }
    }
}
