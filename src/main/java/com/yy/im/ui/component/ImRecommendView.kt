/*
 * Shows a recommendation card in the IM session list, either a discover-group entry or a single
 * recommended channel, driven by an ImRecomRes. The constructor may trigger the view model's load,
 * inflates the layout, wires the click and long-click handlers and starts the card gone.
 * bindRecommend later stores the response and switches between the two sub-layouts; both handlers
 * act on that stored response. A tap dispatches a message to open discovery or enter the first
 * channel, while a long press offers a delete menu that hides the card.
 */
package com.yy.im.ui.component

import android.content.Context
import android.os.Message
import android.view.View
import biz.PluginType
import com.yy.appbase.AppbaseMsgDef
import com.yy.appbase.extensions.setGone
import com.yy.appbase.extensions.setVisible
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.ui.widget.image.CircleImageView
import com.yy.base.imageloader.ImageLoader
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYConstraintLayout
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.SettingFlags
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager
import com.yy.framework.core.ui.dialog.popmenu.ButtonItem
import com.yy.hiyo.channel.ChannelBaseMsgDef
import com.yy.hiyo.channel.base.EnterParam
import com.yy.hiyo.channel.base.bean.DiscoveryChannelParams
import com.yy.hiyo.game.service.IGameInfoService
import com.yy.im.R
import com.yy.im.compress.ImFeatureSwitch
import com.yy.im.listener.ShowHideView
import com.yy.im.viewmodel.ChannelGroupRecommendViewModel
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis
import net.ihago.room.api.rrec.ImRecomRes
import net.ihago.room.api.rrec.RoomTabItem

class ImRecommendView(
    mViewModel: ChannelGroupRecommendViewModel,
    context: Context
) : YYConstraintLayout(context), ShowHideView {

    /**
     * Last non-null response given to bindRecommend, null until the first one; both handlers do
     * nothing while it is null, and a null bind hides the card without clearing it.
     */
    private var recommendRes: ImRecomRes? = null
    private var dialogManager: DialogLinkManager? = null

    init {

        // The load runs only behind the feature switch, but the layout is inflated either way and
        // the card stays gone until a bind shows it.
        if (ImFeatureSwitch.isEnabled()) {
            mViewModel.loadRecommend()
        }

        View.inflate(context, R.layout.im_channel_group_recommend_component, this)
        dialogManager = DialogLinkManager(context)
        setOnClickListener {
            if (recommendRes == null)
                return@setOnClickListener
            // The discover flag wins over the channel list, so a response that has both opens
            // discovery and never enters a channel.
            if (recommendRes?.is_group_discover == true) {
                MsgDispatcher.getInstance().sendMessage(
                    ChannelBaseMsgDef.OPEN_DISCOVERY_GROUP_CHAT,
                    DiscoveryChannelParams(DiscoveryChannelParams.From.IM_SESSION)
                )
                HiidoStatis.reportEvent(
                    HiidoEvent.obtain()
                        .eventId("20023799")
                        .put("function_id", "channel_im_discoverygroup_click")
                        .put(
                            "discoverd_group_source",
                            DiscoveryChannelParams.From.IM_SESSION.index.toString()
                        )
                )
            } else if (recommendRes?.channels?.isNotEmpty() == true) {
                // Only the first channel is used, and the cast assumes that element is a
                // RoomTabItem.
                val roomTabItem = recommendRes!!.channels[0] as RoomTabItem
                val cid = roomTabItem.id
                // The response token travels as an extra on the enter params, and the same token
                // is put into the click report below.
                val entryChannelParam = EnterParam.of(cid)
                    .entry(110)
                    .isBackToList(true)
                    .putExtra("token", recommendRes?.token)
                    .build()

                // Channel entry is sent as a Message carrying the built params in obj, unlike the
                // two-argument send used for discovery above.
                MsgDispatcher.getInstance().sendMessage(
                    Message.obtain().apply {
                        what = AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL
                        obj = entryChannelParam
                    }
                )

                HiidoStatis.reportEvent(
                    HiidoEvent.obtain()
                        .eventId("20023799")
                        .put("function_id", "channel_im_recommend_click")
                        .put("gid", recommendRes!!.channels[0].gameid)
                        .put("room_id", cid)
                        .put("token", recommendRes?.token)
                )
            }
        }

        // Returning true even when nothing is bound consumes the long press, so no click fires
        // after it.
        setOnLongClickListener {
            if (recommendRes == null) {
                return@setOnLongClickListener true
            }
            HiidoStatis.reportEvent(
                HiidoEvent.obtain()
                    .eventId("20023781")
                    .put("function_id", "message_press")
                    .put("message_group_type", "3")
                    .put(
                        "message_group_type_detail",
                        if (recommendRes?.is_group_discover == true) "35" else "34"
                    )
            )
            showDeleteMenu()
            return@setOnLongClickListener true
        }

        // The card starts hidden; only bindRecommend makes it visible.
        setGone(this)
    }

    fun bindRecommend(recommend: ImRecomRes?) {
        if (recommend == null) {
            setGone(this)
            return
        }
        // The response is stored before any early return below, so the handlers act on it even
        // when this bind does not show the card.
        this.recommendRes = recommend

        if (recommend.is_group_discover) {
            // The delete menu sets this flag for discover responses; once it is set, the method
            // returns without reporting or showing, leaving visibility as it was.
            if (SettingFlags.getBoolean("im_chat_session_discover_group_deleted", false)) {
                MLog.debug("IM_RECOMMEND", "discover group had deleted")
                return
            }

            HiidoStatis.reportEvent(
                HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "channel_im_discoverygroup_show")
                    .put(
                        "discoverd_group_source",
                        DiscoveryChannelParams.From.IM_SESSION.index.toString()
                    )
            )

            // The two sub-layouts are switched in opposite directions here and in the channel
            // branch, so only one is visible at a time.
            findCachedView(R.id.mDiscoverGroupLayout)?.apply {
                setVisible(this)
            }

            findCachedView(R.id.mChannelLayout)?.apply {
                setGone(this)
            }

            setVisible(this@ImRecommendView)
        } else {
            val channelList = recommend.channels
            // An empty or null channel list hides the card; the stored response then matches
            // neither click branch, so a tap does nothing.
            if (channelList.isNullOrEmpty()) {
                setGone(this)
                return
            }
            val item = channelList[0] as RoomTabItem

            MLog.debug("IM_RECOMMEND", "name=" + item.name)

            // 基础数据
            findCachedView(R.id.mTvName)?.apply {
                this as YYTextView
                text = item.name
            }

            // Every plugin branch below overwrites this subtitle, so the text set here does not
            // remain after the bind.
            findCachedView(R.id.mTvSubtitle)?.apply {
                this as YYTextView
                text = item.text
            }

            // 房间图标
            findCachedView(R.id.mIvIcon)?.let {
                if (it is CircleImageView) {
                    ImageLoader.loadImage(it, item.url)
                }
            }

            // 显示游戏名 or 翻译插件名
            when (item.plugin_type) {
                // Chat and make-friends rooms use fixed tag and subtitle strings, while KTV and
                // all other types look up a game name by gameid; if the service or game info is
                // missing, the subtitle becomes an empty string.
                PluginType.PT_CHAT.value -> {
                    //  语聊房
                    findCachedView(R.id.mTvTag)?.apply {
                        this as YYTextView
                        setText(R.string.chat_session_recommend_plugin_chat)
                    }
                    findCachedView(R.id.mTvSubtitle)?.apply {
                        this as YYTextView
                        setText(R.string.chat_session_recommend_plugin_chat_name)
                    }
                }
                PluginType.PT_MAKEFRIENDS.value -> {
                    //  相亲
                    findCachedView(R.id.mTvTag)?.apply {
                        this as YYTextView
                        setText(R.string.chat_session_recommend_plugin_date)
                    }
                    findCachedView(R.id.mTvSubtitle)?.apply {
                        this as YYTextView
                        setText(R.string.chat_session_recommend_plugin_date_name)
                    }
                }
                PluginType.PT_KTV.value -> {
                    //  KTV
                    val gameInfoService = ServiceManagerProxy.getServiceManager()
                        ?.getService(IGameInfoService::class.java)
                    val gameInfo = gameInfoService?.getGameInfoByGid(item.gameid)
                    findCachedView(R.id.mTvTag)?.apply {
                        this as YYTextView
                        setText(R.string.chat_session_recommend_plugin_sing)
                    }
                    findCachedView(R.id.mTvSubtitle)?.apply {
                        this as YYTextView
                        setText(gameInfo?.gname ?: "")
                    }
                }
                else -> {
                    // 这里就游戏房
                    val gameInfoService = ServiceManagerProxy.getServiceManager()
                        ?.getService(IGameInfoService::class.java)
                    val gameInfo = gameInfoService?.getGameInfoByGid(item.gameid)

                    findCachedView(R.id.mTvTag)?.apply {
                        this as YYTextView
                        setText(R.string.chat_session_recommend_plugin_game)
                    }
                    findCachedView(R.id.mTvSubtitle)?.apply {
                        this as YYTextView
                        setText(gameInfo?.gname ?: "")
                    }
                }
            }

            findCachedView(R.id.mDiscoverGroupLayout)?.apply {
                setGone(this)
            }

            findCachedView(R.id.mChannelLayout)?.apply {
                setVisible(this)
            }

            // 数据上报
            HiidoStatis.reportEvent(
                HiidoEvent.obtain()
                    .eventId("20023799")
                    .put("function_id", "channel_im_recommend_show")
                    .put("gid", recommendRes!!.channels[0].gameid)
                    .put("room_id", item.id)
                    .put("token", recommendRes!!.token)
            )
            // This is reached only after both the tag and subtitle are set and the channel layout
            // is visible.
            setVisible(this@ImRecommendView)
        }
    }

    fun hide() {
        setGone(this)
    }

    /**
     * Builds a one-item popup whose Delete action hides the card. The flag is persisted only for
     * discover responses, so a deleted channel recommendation can be shown again by the next bind,
     * while a deleted discover entry stays hidden on later binds.
     */
    private fun showDeleteMenu() {
        val items = ArrayList<ButtonItem>()
        items.add(ButtonItem(ResourceUtils.getString(R.string.button_delete),
            object : ButtonItem.OnClickListener {
                override fun onClick() {
                    setGone(this@ImRecommendView)

                    if (recommendRes?.is_group_discover == true) {
                        SettingFlags.setBoolean("im_chat_session_discover_group_deleted", true)
                    }

                    HiidoStatis.reportEvent(
                        HiidoEvent.obtain()
                            .eventId("20023781")
                            .put("function_id", "message_press_click")
                            .put("message_group_type", "3")
                            .put("message_press_type_detail", "1")
                            .put(
                                "message_group_type_detail",
                                if (recommendRes?.is_group_discover == true) "35" else "34"
                            )
                    )
                }
            })
        )
        // dialogManager is assigned in init, so it is set by the time a long press reaches here.
        dialogManager?.showCommonPopupDialog(items, true, true)
    }

    /**
     * Created on first lookup and keyed by view id.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Returns the child with this id, searching the hierarchy only on a miss. For example, the
     * first mTvName lookup runs findViewById and stores the result, and later lookups return the
     * stored view. A lookup that finds nothing stores null, which counts as a miss, so that id is
     * searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cacheView = viewCache!![id]
        if (cacheView == null) {
            cacheView = findViewById(id)
            viewCache!![id] = cacheView
        }
        return cacheView
    }

    /**
     * ShowHideView callers receive the card itself as its view.
     */
    override fun getView(): ImRecommendView {
        return this
    }

    /**
     * Only logs; showing and hiding the card are handled by bindRecommend, hide and the delete
     * menu.
     */
    override fun onShow() {
        MLog.debug("IM_RECOMMEND", "onWindowAttach")
    }

    override fun onHide() {
        MLog.debug("IM_RECOMMEND", "onWindowDetach")
    }
}
