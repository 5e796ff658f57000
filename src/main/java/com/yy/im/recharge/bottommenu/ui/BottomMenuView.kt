/*
 * Shows a popup list of MenuItem rows in a panel near the bottom of a window. setData refills the
 * list the adapter shows and refreshes it. Every bound row gets one shared listener, which passes
 * the clicked item's url to IYYUriService. showAt builds a single BasePanel on first use, reuses
 * it on later calls and places this view again each time.
 */
package com.yy.im.recharge.bottommenu.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.yy.appbase.service.IYYUriService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.ui.adapter.BaseItemBinder
import com.yy.base.memoryrecycle.views.YYLinearLayout
import com.yy.base.memoryrecycle.views.YYRecyclerView
import com.yy.base.utils.ResolutionUtils.dip2Px
import com.yy.base.utils.ResourceUtils
import com.yy.framework.core.ui.BasePanel
import com.yy.framework.core.ui.DefaultWindow
import com.yy.im.R
import com.yy.im.recharge.bottommenu.data.MenuItem
import com.yy.im.recharge.bottommenu.listener.MenuClickListener

import me.drakeet.multitype.MultiTypeAdapter

class BottomMenuView(mContext : Context?) : YYLinearLayout(mContext){
    private val items = mutableListOf<Any>()
    private lateinit var adapter : MultiTypeAdapter
    private var panel: BasePanel? = null
    private val clickListener : MenuClickListener
    /**
     * initView runs before clickListener is assigned. The binder reads clickListener only when a
     * row is bound, and rows exist only after setData adds items.
     */
    init {
        initView()
        clickListener = object : MenuClickListener {
            override fun <T> onItemClick(data: T, position: Int) {
                // Data that is not a MenuItem is ignored. If the service manager or the URI
                // service is missing, the ?. chain turns the click into a no-op.
                if( data is MenuItem){
                    ServiceManagerProxy.getServiceManager()?.getService(IYYUriService::class.java)?.handleUriString(data.url)
                }
            }
        }
    }

    private fun initView(){
        View.inflate(context, R.layout.layout_bottom_menu_view, this)
        val mRecyclerView = findViewById<YYRecyclerView>(R.id.mRecyclerView)
        mRecyclerView.run {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            val dividerWithFont = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            dividerWithFont.setDrawable(ResourceUtils.getDrawable(R.drawable.shape_divider_eeeeee_1))
            addItemDecoration(dividerWithFont)
        }
        adapter = MultiTypeAdapter()
        // The adapter keeps this same items list. setData therefore changes it in place; assigning
        // a new list to items would leave the adapter showing the old one.
        adapter.setItems(items)
        adapter.register(MenuItem::class.java, object : BaseItemBinder<MenuItem, BottomTabTextHolder>(){
            override fun onCreateViewHolder(
                inflater: LayoutInflater,
                parent: ViewGroup
            ): BottomTabTextHolder {
                val itemView = createItemView(inflater, parent, R.layout.layout_bottom_menu_item)
                return BottomTabTextHolder(itemView)
            }

            override fun onBindViewHolder(holder : BottomTabTextHolder, item: MenuItem) {
                // The listener is set on every bind, so recycled holders always carry it.
                super.onBindViewHolder(holder, item)
                holder.setListener(clickListener)
            }

        })
        mRecyclerView.adapter = this@BottomMenuView.adapter
    }

    fun setData(datas : List<MenuItem>){
        items.clear()
        items.addAll(datas)
        // Any change to the data redraws every row.
        adapter.notifyDataSetChanged()
    }

    fun showAt(window: DefaultWindow?, left:Int ){
        // The panel is 140dp wide, and a left margin of left minus 70dp centres it on x = left.
        // For example, with left = 200px at density 1, the margin is 130 and the panel spans 130
        // to 270.
        val layoutParams = RelativeLayout.LayoutParams(dip2Px(140f), RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.leftMargin = left - dip2Px(70f)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.bottomMargin = dip2Px(50f)
        if(panel==null){
            panel  = BasePanel(context)
            val showAnim = AlphaAnimation(0f, 1f)
            // A zero duration makes showing and hiding instant while still using the panel's
            // animation hooks.
            showAnim.duration = 0
            val hideAnim = AlphaAnimation(1f, 0f)
            hideAnim.duration = 0
            panel!!.showAnim =showAnim
            panel!!.hideAnim =hideAnim
            panel!!.setListener(object : BasePanel.SimplePanelListener(){
                override fun onPanelHidden(panel: BasePanel?) {
                    super.onPanelHidden(panel)
                }
            })
        }
        // Content and layout params are applied on every call, so a reused panel moves to the new
        // position.
        panel!!.setContent(this, layoutParams)
        // If the window or its panel layer is null, nothing is shown.
        window?.panelLayer?.showPanel(panel, true)
    }
}
