/*
 * Shows a horizontal strip of equal-width bottom tabs through a MultiTypeAdapter that shares one
 * mutable list with this view. setTabs divides the screen width by the tab count, refills the list
 * and refreshes the adapter, and every bound BottomTabItemHolder reports clicks to one listener. A
 * tab with no menu items is opened by passing its tabUrl to the URI service. A tab with items
 * fills a reused BottomMenuView and shows it in the given window.
 */
package com.yy.im.recharge.bottommenu.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.appbase.service.IYYUriService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.memoryrecycle.views.YYLinearLayout
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.ResourceUtils
import com.yy.framework.core.ui.DefaultWindow
import com.yy.im.R
import com.yy.im.recharge.bottommenu.data.BottomTabInfo
import com.yy.im.recharge.bottommenu.listener.MenuClickListener
import kotlinx.android.synthetic.main.layout_bottom_tab_view.view.*
import me.drakeet.multitype.MultiTypeAdapter

class TabListView(context: Context?, window: DefaultWindow?) : YYLinearLayout(context) {
    /**
     * The same list instance is handed to the adapter in initViews, so setTabs changes it in place
     * and never reassigns it.
     */
    private var items: MutableList<Any> = mutableListOf()
    private lateinit var mAdapter: MultiTypeAdapter
    /**
     * Pixel width of each tab, 0 until setTabs runs; it sizes new holders and positions the popup.
     */
    private var tabWidth = 0
    /**
     * Created on the first sub-menu click and reused afterwards, with only its data replaced.
     */
    private var popup: BottomMenuView? = null
    private var clickListener: MenuClickListener? = null


    init {
        initViews()

        // Set after initViews, but holders are bound only after setTabs has filled the list, so
        // every bind receives this listener.
        clickListener = object : MenuClickListener {
            override fun <T : Any?> onItemClick(data: T, position: Int) {
                // Only BottomTabInfo is handled; any other data falls into the empty else branch.
                when (data) {
                    is BottomTabInfo -> {
                        val menuItems = data.menuItems
                        if (menuItems.isNullOrEmpty()) {
                            // A missing service manager or URI service skips navigation through
                            // the safe calls.
                            ServiceManagerProxy.getServiceManager()?.getService(IYYUriService::class.java)?.handleUriString(data.tabUrl)
                        } else {
                            if (popup == null) {
                                popup = BottomMenuView(context)
                            }
                            // The !! holds because isNullOrEmpty just ruled out null; for position
                            // 1 with tabWidth 360 the anchor below is (1.5 * 360) = 540 px.
                            popup?.setData(data.menuItems!!)
                            // Anchor the menu above the centre of the clicked tab
                            popup?.showAt(window, ((position + 0.5) * tabWidth).toInt())
                        }
                    }
                    else -> {
                    }
                }
            }
        }

    }

    private fun initViews() {
        inflate(context, R.layout.layout_bottom_tab_view, this)

        mRecyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The RecyclerView's size does not depend on its contents, because every tab width comes
        // from tabWidth.
        mRecyclerView.setHasFixedSize(true)
        val divider = DividerItemDecoration(context, RecyclerView.HORIZONTAL)
        divider.setDrawable(ResourceUtils.getDrawable(R.drawable.shape_divider_eeeeee))
        mRecyclerView.addItemDecoration(divider)

        mAdapter = MultiTypeAdapter()
        mAdapter.items = items
        mAdapter.register(BottomTabInfo::class.java, object : BaseItemBinder<BottomTabInfo, BottomTabItemHolder>() {
            override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BottomTabItemHolder {
                val itemView = createItemView(inflater, parent, R.layout.layout_bottom_tab_item)
                val item = BottomTabItemHolder(itemView)
                // The width is fixed when the holder is created; setTabs sets tabWidth before the
                // refresh that creates the holders.
                item.itemView.layoutParams.width = tabWidth
                return item

            }

            override fun onBindViewHolder(holder: BottomTabItemHolder, item: BottomTabInfo) {
                super.onBindViewHolder(holder, item)
                // Set on every bind so that recycled holders also report to this view.
                holder.setListener(clickListener)
            }
        })
        mRecyclerView.adapter = mAdapter
    }

    fun setTabs(datas: List<BottomTabInfo>) {
        // An empty list returns here, which avoids dividing by zero below and leaves the previous
        // tabs on screen.
        if (datas.isEmpty()) {
            return
        }
        // Integer division: 1080 px over 4 tabs gives 270 each, and 1080 / 7 gives 154, which
        // leaves 2 px unused.
        tabWidth = ResolutionUtils.getScreenWidth() / datas.size

        items.clear()
        items.addAll(datas)
        mAdapter.notifyDataSetChanged()

    }

}
