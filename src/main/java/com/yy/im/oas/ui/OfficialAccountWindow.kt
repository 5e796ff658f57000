/*
 * A window that lists an official account's messages vertically under a header showing the account
 * name and icon. The binders come from the registry's creators and report item events back to this
 * window. The window forwards each event, together with the account config, to the window
 * callback. Lists given before the window is shown are buffered and applied in onShown, and each
 * list change then scrolls to the last item.
 */
package com.yy.im.oas.ui

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.appbase.ui.adapter.PagingMultiTypeAdapter
import com.yy.base.imageloader.ImageLoader
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.framework.core.ui.DefaultWindow
import com.yy.im.R
import com.yy.im.oas.AosConfig
import com.yy.im.oas.OaItemRegistry
import com.yy.im.oas.data.payload.BaseOaMessage
import kotlinx.android.synthetic.main.layout_official_account.view.*

class OfficialAccountWindow
@JvmOverloads
constructor(private var mContext: Context, private val config: AosConfig, private val factory: OaItemRegistry, val callback: WindowCallback)
    : DefaultWindow(mContext, callback, "OfficialAccount"), ItemActionListener {
    private val adapter = PagingMultiTypeAdapter()
    // Set when the target lies past the last laid-out child; the delayed retry in
    // scrollToPosition2 reads and clears this value.
    private var scrollPending = false
    private var pendingPosition = 0
    // This stays false until onShown; while it is false, refreshList and appendList only buffer
    // into pendingMsgs.
    private var shown = false
    // The buffer holds the caller's own list after a refresh, so a later append adds into that
    // same list object.
    private var pendingMsgs: MutableList<BaseOaMessage>? = null

    init {
        initViews()
        registerStyles()
    }

    private fun registerStyles() {
        // Each creator maps one data class to a binder created with this window as its action
        // listener.
        factory.creators.forEach {
            adapter.register(it.dataClass, it.createBinder(this))
        }
    }

    private fun initViews() {
        // The layout is inflated into baseLayer so the synthetic recyclerView, headerName,
        // headerIcon and backIcon references resolve.
        LayoutInflater.from(context).inflate(R.layout.layout_official_account, baseLayer, true)
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter

        headerName.text = config.name
        ImageLoader.loadImage(headerIcon, config.iconUrl)
        backIcon.setOnClickListener { callback.onClose() }
    }

    override fun onShown() {
        shown = true
        // Buffered messages are applied once; later calls find pendingMsgs null and only set
        // shown.
        pendingMsgs?.let {
            adapter.listRefresh(it)
            scrollToBottom(false)
        }
        pendingMsgs = null
    }

    // This replaces the whole list; before the window is shown it also discards any earlier
    // buffered appends.
    fun refreshList(items: MutableList<BaseOaMessage>) {
        if (shown) {
            adapter.listRefresh(items)
            scrollToBottom(false)
        } else {
            pendingMsgs = items
        }
    }

    fun appendList(items: MutableList<BaseOaMessage>) {
        if (shown) {
            adapter.listAddMore(items)
            scrollToBottom(false)
        } else {
            // Example: appending [a] and then [b, c] before the window is shown buffers [a, b, c],
            // which onShown applies as one refresh.
            if (pendingMsgs == null){
                pendingMsgs = items
            } else {
                pendingMsgs!!.addAll(items)
            }
        }
    }

    override fun onMsgClick(msg: BaseOaMessage) {
        callback.onItemClick(config, msg)
    }

    override fun onMsgLongClick(msg: BaseOaMessage): Boolean {
        return callback.onItemLongClick(config, msg)
    }

    override fun onMsgExpose(msg: BaseOaMessage) {
        callback.onItemExpose(config, msg)
    }

    private fun scrollToBottom(isSmooth: Boolean) {
        // The guard returns early on an empty list; otherwise the target is the last index,
        // itemCount - 1.
        if (adapter.itemCount <= 0 || recyclerView == null) return
        scrollToPosition2(adapter.itemCount - 1, isSmooth)
    }

    private fun scrollToPosition2(scrollToPosition: Int, isSmooth: Boolean) {
        if (recyclerView == null) return
        // The layout positions of the first and last attached children decide how the target is
        // reached.
        val firstPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastPosition = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
        // There are three cases: a target above the visible range is scrolled to directly, one
        // inside it is aligned by its child's top offset, and one past it is jumped to and marked
        // for a retry.
        if (scrollToPosition < firstPosition) {
            if (isSmooth) recyclerView.smoothScrollToPosition(scrollToPosition) else recyclerView.scrollToPosition(scrollToPosition)
        } else if (scrollToPosition <= lastPosition) {
            // Example: if the first visible position is 10 and the target is 12, child index 2 is
            // used, and scrolling by its top of 300px puts it at the top edge.
            val i = scrollToPosition - firstPosition
            if (i in 0 until recyclerView.childCount) {
                val top = recyclerView.getChildAt(i).top
                if (isSmooth) recyclerView.smoothScrollBy(0, top) else recyclerView.scrollBy(0, top)
            }
        } else {
            if (isSmooth) recyclerView.smoothScrollToPosition(scrollToPosition) else recyclerView.scrollToPosition(scrollToPosition)
            scrollPending = true
            pendingPosition = scrollToPosition
        }
        // Target was beyond the laid-out children; retry once layout has caught up
        YYTaskExecutor.postToMainThread({
            // The flag is cleared before retrying, so a retry repeats only if the target again
            // lands past the laid-out children.
            if (scrollPending){
                scrollPending = false
                scrollToPosition2(pendingPosition, false)
            }
        }, 100)
    }
}
