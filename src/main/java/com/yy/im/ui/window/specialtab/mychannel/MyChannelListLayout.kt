/*
 * Builds the "my channel" list screen as a status layout holding one recycler view, whose
 * multi-type adapter picks a binder by each item's class. The constructor builds the list first
 * and only then creates the presenter with this layout. getContentView asks that presenter to load
 * the channels. setChannelData rebuilds the shared item list in a fixed order and refreshes the
 * whole adapter. Channel row clicks are passed to the listener given through setListener, and rows
 * whose source is "hago.game" also report show and click events.
 */
package com.yy.im.ui.window.specialtab.mychannel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.appbase.ui.widget.status.CommonStatusLayout
import com.yy.base.memoryrecycle.views.YYRecyclerView
import com.yy.base.utils.ColorUtils
import com.yy.base.utils.FP
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.channel.base.CreateChannelItem
import com.yy.hiyo.channel.base.IChannelListener
import com.yy.hiyo.channel.base.MyChannelItem
import com.yy.hiyo.channel.base.bean.DiscoveryGroupItem
import com.yy.hiyo.channel.base.bean.MyJoinChannelItem
import com.yy.hiyo.channel.base.viewholder.ChannelItem2VH
import com.yy.hiyo.channel.base.viewholder.CreateChannelItemVH
import com.yy.hiyo.channel.base.viewholder.DiscoveryGroupItemVH
import com.yy.im.R
import com.yy.im.ui.window.specialtab.mychannel.viewholder.ChannelFooterViewHolder
import com.yy.im.ui.window.specialtab.mychannel.viewholder.ChannelTitleViewHolder
import com.yy.yylite.commonbase.hiido.HiidoEvent
import com.yy.yylite.commonbase.hiido.HiidoStatis

import java.util.LinkedHashSet

import me.drakeet.multitype.MultiTypeAdapter

class MyChannelListLayout(private val context: Context) : CommonStatusLayout(context) {

    private lateinit var channelListView: RecyclerView
    private lateinit var adapter: MultiTypeAdapter
    /**
     * The adapter is given this same list instance, so the list is changed in place and then
     * notified, never swapped for a new one.
     */
    private val items: MutableList<Any> = ArrayList()
    private var listener: ChannelClickListener? = null
    private var presenter: MyChannelListPresent

    /**
     * The list and adapter are set up before the presenter gets this layout, so both lateinit
     * fields are ready before any presenter work.
     */
    init {
        initRecyclerView()
        presenter = MyChannelListPresent(this)
    }

    private fun initRecyclerView() {
        channelListView = YYRecyclerView(context, "MyChannelListPage")
        channelListView.setBackgroundColor(ColorUtils.parseColor("#f3f3f3"))
        channelListView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(channelListView)
        channelListView.layoutManager = LinearLayoutManager(context)
        // The view fills its parent, so changes to its contents do not change its own size.
        channelListView.setHasFixedSize(true)
        adapter = MultiTypeAdapter()
        adapter.items = items
        // Plain String items are the section titles that setChannelData adds.
        adapter.register(String::class.java, object : BaseItemBinder<String, ChannelTitleViewHolder>() {

            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ChannelTitleViewHolder {
                val view = createItemView(inflater, parent, R.layout.channel_list_title_item)
                return ChannelTitleViewHolder(view)
            }

            override fun onBindViewHolder(holder: ChannelTitleViewHolder, item: String) {
                super.onBindViewHolder(holder, item)
            }

        })
        // game group items whose show event was already reported
        val hasBindDataSet: MutableSet<MyChannelItem> = LinkedHashSet()
        // A row click goes to the outside listener first, then reports a click event only for
        // game-sourced rows.
        adapter.register(MyChannelItem::class.java, ChannelItem2VH.getBinder(object : IChannelListener {
            override fun onChannelItemClick(channelInfo: MyJoinChannelItem) {
                listener?.onChannelItemClick(channelInfo)
                val item = channelInfo
                if (item is MyChannelItem && item.channelItem.source == "hago.game") {
                    HiidoStatis.reportEvent(
                        HiidoEvent.obtain().eventId("20028823")
                            .put("function_id", "game_group_address_book_click")
                            .put("gameid", item.channelItem.indieGameId)
                    )
                }
            }
        }) {
            // This runs on bind and reports a show event at most once per item in the set. A match
            // depends on MyChannelItem equality, and the set is never cleared, so equal items that
            // are rebound or reloaded later are not reported again.
            if (it.channelItem.source == "hago.game" &&
                !hasBindDataSet.contains(it)
            ) {
                HiidoStatis.reportEvent(
                    HiidoEvent.obtain().eventId("20028823")
                        .put("function_id", "game_group_address_book_show")
                        .put("gameid", it.channelItem.indieGameId)
                )
                hasBindDataSet.add(it)
            }
        })
        // CreateChannelItem is the row added first in setChannelData.
        adapter.register(
            CreateChannelItem::class.java,
            CreateChannelItemVH.getBinder(3)
        )
        // The footer binder only creates the view and adds no binding of its own.
        adapter.register(ChannelFooterItem::class.java, object : BaseItemBinder<ChannelFooterItem, ChannelFooterViewHolder>() {
            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ChannelFooterViewHolder {
                val view = createItemView(inflater, parent, R.layout.layout_channel_footer)
                return ChannelFooterViewHolder(view)
            }
        })
        adapter.register(DiscoveryGroupItem::class.java, DiscoveryGroupItemVH.getBinder())
        channelListView.adapter = adapter
    }

    /**
     * The list is rebuilt in this order: create entry, discovery entry, then a managed section if
     * myChannelList or adminChannelList has items, then a joined section if joinedChannelList has
     * items, then the footer. For example, empty owned and admin lists with two joined channels
     * give create, discovery, join title, two rows and the footer.
     */
    fun setChannelData(
        myChannelList: List<MyChannelItem>,
        myRoomList: List<MyChannelItem>,
        adminChannelList: List<MyChannelItem>,
        manageRoomList: List<MyChannelItem>,
        joinedChannelList: List<MyChannelItem>
    ) {
        items.clear()
        items.add(CreateChannelItem(ResourceUtils.getString(R.string.tip_channel_create_group)))
        items.add(DiscoveryGroupItem())
        // One title covers both lists, and owned channels come before admin channels.
        if (!FP.empty(adminChannelList) || !FP.empty(myChannelList)) {
            items.add(ResourceUtils.getString(R.string.title_my_manager_group_2))
            items.addAll(myChannelList)
            items.addAll(adminChannelList)
        }
        if (!FP.empty(joinedChannelList)) {
            items.add(ResourceUtils.getString(R.string.title_my_join_group))
            items.addAll(joinedChannelList)
        }
        // The footer count adds the owned, admin and joined lists; for example 2, 1 and 3 give 6.
        items.add(ChannelFooterItem(myChannelList.size + adminChannelList.size + joinedChannelList.size))
        // The whole data set is redrawn, since any section may have appeared or vanished.
        adapter.notifyDataSetChanged()
    }


    fun setListener(listener: ChannelClickListener) {
        this.listener = listener
    }

    fun onDestroy() {
        // Presenter cleanup is done through this call.
        presenter.onDestroy()
    }

    fun getContentView(): View {
        // Each call starts a new load before the layout is returned.
        presenter.loadMyChannels()
        return this
    }
}
