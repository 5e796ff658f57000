/*
 * Drives a paged list of relation rows for one tab: reload asks from offset 0, loadMore from the
 * offset the last answer returned, PAGE_SIZE users at a time. Both go through the subclass's
 * request; withRows then fetches the page's profiles before toRows builds the rows, and
 * fetchOnline fills in online states afterwards. The loading flag lets one request run at a time,
 * and loaded holds back loadMore and retry until a first page has arrived. Only the view attached
 * by createView receives results; once onViewDestroyed clears it, answers still in flight are
 * dropped.
 */
package com.yy.im.friend

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.data.UserOnlineDBBean
import com.yy.appbase.service.IUserInfoService
import com.yy.appbase.service.callback.OnProfileListCallback
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.ui.adapter.PagingMultiTypeAdapter
import com.yy.base.logger.MLog
import com.yy.base.utils.ResourceUtils
import com.yy.hiyo.im.ImService
import com.yy.appbase.im.ImPageSourceData
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.hiyo.relation.base.IBooleanCallback
import com.yy.hiyo.relation.base.IRelationListCallback
import com.yy.hiyo.relation.base.IRelationService
import com.yy.hiyo.relation.base.follow.FollowerUtils
import com.yy.hiyo.relation.base.data.RelationListItem
import java.util.Calendar

/**
 * A page of users related to the signed-in user (whom they follow, or their fans), loaded a page
 * at a time through the relation service: the first page on reload, the next on load-more. Rows
 * show the users' profiles and online states; a tap opens the chat with the user.
 */
abstract class BaseFansFollowPresenter(private val entryType: Int, private val tabId: Int) : FansFollowPresenter {
    private val tag = "FansFollowPresenter"
    private var page: FansFollowPageView? = null
    private var adapter: PagingMultiTypeAdapter? = null
    private val showListeners = ArrayList<OnShowListener>()
    private var autoLoad = true
    /**
     * Set by the first successful reload and cleared by createView and onViewDestroyed; loadMore
     * and retry both check it.
     */
    private var loaded = false
    /**
     * True from the moment a request is sent until its callback runs, and shared by reload and
     * loadMore so the two never overlap.
     */
    private var loading = false
    private var nextOffset = 0
    /** The online states of the users shown, by uid. */
    private val onlineStates = HashMap<Long, UserOnlineDBBean>()

    /** Asks for the page from offset, at most limit users. */
    protected abstract fun request(offset: Int, limit: Int, callback: IRelationListCallback)

    /** The count line over the list, for total users. */
    protected abstract fun countText(total: Int): String

    private val itemListener = object : ItemActionListener {
        override fun onItemClick(item: MemberRelationItem) {
            // A tap on a row opens the chat with that row's user; without the IM service nothing
            // happens.
            ServiceManagerProxy.getService(ImService::class.java)?.openImPage(ImPageSourceData(item.uid, SOURCE_RELATION_LIST))
        }

        override fun onFollowClick(item: MemberRelationItem) {
            MLog.info(tag, "follow click %d", item.uid)
            // The row's follow button leaves its click to this listener (its interceptor takes it).
            val relations = ServiceManagerProxy.getService(IRelationService::class.java) ?: return
            val relation = relations.getRelationLocal(item.uid)
            // Only a user not yet followed is followed here, so a tap on an already followed row
            // does nothing. Whatever the result, the adapter redraws on the main thread so the
            // rows bind again.
            if (!relation.isFollow()) {
                relations.requestFollow(relation, FollowerUtils.enterType2ePath(entryType.toString()),
                    object : IBooleanCallback() {
                        override fun onResult(isSucc: Boolean) {
                            YYTaskExecutor.postToMainThread { adapter?.notifyDataSetChanged() }
                        }
                    })
            }
        }
    }

    override fun createView(context: Context, autoLoad: Boolean): FansFollowPageView {
        val view = FansFollowPageView(this, context, entryType, itemListener)
        val pagingAdapter = PagingMultiTypeAdapter()
        pagingAdapter.register(MemberRelationItem::class.java, FansFollowItemHolder.binder(entryType, itemListener))
        view.setAdapter(pagingAdapter)
        view.setLoadMoreEnabled(false)
        page = view
        adapter = pagingAdapter
        // A new view starts unloaded, so setNeedsInit or retry will fill it when autoLoad was
        // false.
        loaded = false
        if (autoLoad) {
            reload()
        }
        return view
    }

    override fun setAutoLoad(autoLoad: Boolean): Boolean {
        this.autoLoad = autoLoad
        // The page is always offered.
        return true
    }

    override fun setNeedsInit(needInit: Boolean) {
        // The tab shows: load it if nothing is loaded yet.
        if (!loaded && !loading) {
            reload()
        }
    }

    override fun onViewDestroyed() {
        page = null
        adapter = null
        loaded = false
    }

    override fun reload() {
        val view = page ?: return
        if (loading) {
            return
        }
        loading = true
        // The loading status only replaces an empty list; a reload over shown rows keeps them
        // until the answer comes.
        if (adapter?.itemCount ?: 0 == 0) {
            view.showLoadingStatus()
        }
        request(0, PAGE_SIZE, object : IRelationListCallback {
            override fun onSuccess(items: List<RelationListItem>, next: Int, total: Int) {
                loading = false
                // The flag is cleared before the page check, so an answer after onViewDestroyed
                // still lets the next reload run.
                val shown = page ?: return
                loaded = true
                nextOffset = next
                withRows(items) { rows ->
                    shown.refreshList(rows)
                    shown.finishRefreshing()
                    // More pages exist while next < total: next 20 with total 45 keeps load-more
                    // on, next 45 with total 45 turns it off.
                    shown.setLoadMoreEnabled(next < total)
                    shown.setCountText(countText(total))
                    if (rows.isEmpty()) shown.showNoDataStatus() else shown.hideStatus()
                    fetchOnline(rows)
                }
            }

            override fun onError(code: Int, reason: String?) {
                loading = false
                page?.finishRefreshing()
                page?.showNetworkErrorStatus()
            }
        })
    }

    override fun retry() {
        if (!loaded) {
            reload()
        }
    }

    override fun loadMore() {
        // Load-more before a first page, during a request or without a view only ends the
        // load-more the view started.
        if (page == null || loading || !loaded) {
            page?.finishLoadMore()
            return
        }
        loading = true
        request(nextOffset, PAGE_SIZE, object : IRelationListCallback {
            override fun onSuccess(items: List<RelationListItem>, next: Int, total: Int) {
                loading = false
                val shown = page ?: return
                nextOffset = next
                // Rows are appended; unlike reload, the count line and the empty status stay as
                // the first page set them.
                withRows(items) { rows ->
                    shown.addMoreList(rows)
                    shown.finishLoadMore()
                    shown.setLoadMoreEnabled(next < total)
                    fetchOnline(rows)
                }
            }

            override fun onError(code: Int, reason: String?) {
                loading = false
                page?.finishLoadMore()
            }
        })
    }

    override fun getEntryType(): Int = entryType

    override fun addShowListener(listener: OnShowListener) {
        if (!showListeners.contains(listener)) {
            showListeners.add(listener)
        }
    }

    override fun onViewShown() {
        for (listener in showListeners) {
            // Every listener hears the tab id given to the constructor, which tells the fans tab
            // from the follow tab.
            listener.onShow(tabId)
        }
    }

    /** Builds the rows of items once their users' profiles are known (asked for when not kept). */
    private fun withRows(items: List<RelationListItem>, show: (List<MemberRelationItem>) -> Unit) {
        val users = ServiceManagerProxy.getService(IUserInfoService::class.java)
        // With no profile service or an empty page, rows are built at once from the profiles at
        // hand, which for an empty page is an empty list.
        if (users == null || items.isEmpty()) {
            show(toRows(items))
            return
        }
        users.getUserInfo(items.map { it.uid }, object : OnProfileListCallback() {
            override fun onUISuccess(list: List<UserInfoBean>) {
                // The answer's list is not read: toRows reads each profile back from the service
                // by uid.
                show(toRows(items))
            }
        })
    }

    private fun toRows(items: List<RelationListItem>): List<MemberRelationItem> {
        val users = ServiceManagerProxy.getService(IUserInfoService::class.java)
        return items.map { item ->
            val info = users?.getUserInfo(item.uid, null)
            MemberRelationItem(
                item.uid, info?.nick ?: "", info?.avatar ?: "", info?.sex ?: 0,
                info?.birthday ?: "", info?.lastLoginLocation ?: "", item.ts, false,
                age(info?.birthday), item.path, onlineStates[item.uid]
            )
        }
    }

    /** Asks for the online states of rows and shows them once they come. */
    private fun fetchOnline(rows: List<MemberRelationItem>) {
        if (rows.isEmpty()) {
            return
        }
        val users = ServiceManagerProxy.getService(IUserInfoService::class.java) ?: return
        val data = users.getOnlineStatus(rows.map { it.uid }, true)
        data.observeForever(object : Observer<Map<Long, UserOnlineDBBean>> {
            override fun onChanged(value: Map<Long, UserOnlineDBBean>) {
                // The observer removes itself on its first answer, so each fetch updates the map
                // once; the map keeps every state received, and all of it goes to the page.
                data.removeObserver(this)
                onlineStates.putAll(value)
                page?.updateOnlineStatus(onlineStates)
            }
        })
    }

    companion object {
        const val PAGE_SIZE = 20
        /** The chat is opened from a relation list. */
        const val SOURCE_RELATION_LIST = 5

        /** The age of a user born on birthday ("yyyy-MM-dd"), or 0 when not known. */
        fun age(birthday: String?): Int {
            // Only the years count: a birth year 30 below the current year gives 30 all year long.
            // Text with no number before the first dash gives 0, and a birth year after the
            // current one gives 0 rather than a negative age.
            val year = birthday?.substringBefore('-')?.toIntOrNull() ?: return 0
            return (Calendar.getInstance().get(Calendar.YEAR) - year).coerceAtLeast(0)
        }
    }
}
