/*
 * Hosts one fans or follow list page: it inflates a layout with a count title, a pull-to-refresh
 * RecyclerView and a status layout. Pull-to-refresh, load-more and retry taps go to the
 * presenter's reload or loadMore. The presenter then feeds results back through refreshList,
 * addMoreList, the finish calls and the status methods. Subclasses hook in through
 * getExtraLayoutId, onCreateExtra and onDataReady, which setup calls in a fixed order. setAdapter
 * must come before any list update, because the list methods do nothing while the adapter is null.
 */
package com.yy.im.friend

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.yy.appbase.data.UserOnlineDBBean
import com.yy.appbase.ui.adapter.PagingMultiTypeAdapter
import com.yy.appbase.ui.widget.status.CommonStatusLayout
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.memoryrecycle.views.YYRecyclerView
import com.yy.base.memoryrecycle.views.YYTextView
import com.yy.im.R

/**
 * 粉丝、关注页面布局
 *
 */
open class FansFollowPageView : YYFrameLayout {
    val entryType: Int
    private var countTextView: YYTextView? = null
    /**
     * Subclasses can read it, but only initViews assigns it, so it stays null until then.
     */
    protected var container: FrameLayout? = null
        private set
    private var listView: YYRecyclerView? = null
    private var statusLayout: CommonStatusLayout? = null
    private var adapter: PagingMultiTypeAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null
    val listener: ItemActionListener?
    private val presenter: FansFollowPresenter?

    open fun getExtraLayoutId(): Int {
        // -1 means there is no extra layout; a subclass returns a layout id to have it inflated
        // into container.
        return -1
    }

    open fun onCreateExtra() {}
    open fun onDataReady() {}

    constructor(presenter: FansFollowPresenter?, context: Context?, type: Int, listener: ItemActionListener?) : super(context) {
        this.presenter = presenter
        entryType = type
        this.listener = listener
        // Runs before initViews, so container and the other views are still null here. In a
        // subclass it also runs before that subclass's own property initializers.
        onCreateExtra()
        initViews()
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_fans_follow_page, this, true)
        container = findViewById(R.id.container)
        countTextView = findViewById(R.id.titleCount)
        listView = findViewById(R.id.listView)
        statusLayout = findViewById(R.id.statusLayout)
        refreshLayout = findViewById(R.id.refreshLayout)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onLoadMoreRequest()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                onRefreshRequest()
            }
        })
        statusLayout?.setOnStatusClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                onRetryClick()
            }
        })
        listView?.setLayoutManager(LinearLayoutManager(context))
        if (getExtraLayoutId() != -1) {
            // The extra layout is added as a child of container after the base layout has been
            // inflated.
            View.inflate(context, getExtraLayoutId(), container)
        }
        // Called last in setup, once every view and listener above exists.
        onDataReady()
    }

    fun setCountText(countText: String) {
        countTextView?.text = countText
    }

    fun setCountVisibility(vis: Int) {
        countTextView?.setVisibility(vis)
    }

    fun setAdapter(adapter: PagingMultiTypeAdapter) {
        this.adapter = adapter
        listView?.setAdapter(adapter)
    }

    open fun refreshList(list: List<MemberRelationItem>) {
        adapter?.listRefresh(list)
    }

    fun addMoreList(list: List<MemberRelationItem>) {
        adapter?.listAddMore(list)
    }

    /**
     * 更新用户在线状态
     */
    fun updateOnlineStatus(userOnlineStatus: Map<Long, UserOnlineDBBean>) {
        // Items that are not MemberRelationItem are skipped. A uid missing from the map sets the
        // status to null, which the row shows as a hidden icon with no image.
        val items = adapter?.items ?: return
        for (o in items) {
            if (o !is MemberRelationItem) {
                continue
            }
            val item: MemberRelationItem = o as MemberRelationItem
            item.onlineStatus = userOnlineStatus[item.uid]
        }
        // Refreshes every row rather than only the changed ones, since any item may have a new
        // status.
        adapter?.notifyItemRangeChanged(0, adapter?.items?.size ?: 0)
    }

    fun setRefreshEnabled(enable: Boolean) {
        refreshLayout?.setEnableRefresh(enable)
    }

    fun setLoadMoreEnabled(enable: Boolean) {
        refreshLayout?.setEnableLoadMore(enable)
    }

    /**
     * Both pull-to-refresh and retry call reload, and finishRefreshing must follow to end the
     * refresh animation.
     */
    fun onRefreshRequest() {
        presenter?.reload()
    }

    fun finishRefreshing() {
        refreshLayout?.finishRefresh()
    }

    fun onLoadMoreRequest() {
        presenter?.loadMore()
    }

    fun finishLoadMore() {
        refreshLayout?.finishLoadMore()
    }

    fun onRetryClick() {
        presenter?.reload()
    }

    fun showLoadingStatus() {
        statusLayout?.showLoading()
    }

    fun showNoDataStatus() {
        statusLayout?.showNoData()
    }

    fun showErrorStatus() {
        statusLayout?.showError()
    }

    fun showNetworkErrorStatus() {
        statusLayout?.showNetworkError()
    }

    fun hideStatus() {
        statusLayout?.hideAllStatus()
    }
}
