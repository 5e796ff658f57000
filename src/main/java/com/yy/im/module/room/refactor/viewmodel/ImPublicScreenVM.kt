/*
 * Keeps a chat screen's message list and its RecyclerView adapter in step. Most public methods
 * leave the list alone: they wrap messages in ImMsgScreenData with an ADD, UPDATE, DEL or INSERT
 * state and pass it to imMsgVm.setScreenData. Values observed through observeScreenData are posted
 * to the RecyclerView, and applyScreenData then edits the list and notifies the adapter. After
 * each change the view jumps to the bottom when the end is nearly in view; otherwise the
 * new-message tip is shown. setRecyclerView must run first, because posting and scrolling go
 * through the stored view and do nothing while it is null.
 */
package com.yy.im.module.room.refactor.viewmodel

import android.text.TextUtils
import android.widget.FrameLayout
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.appbase.data.ChatSessionDBBean
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.MyBox
import com.yy.appbase.service.IDBService
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.StringUtils
import com.yy.base.utils.json.JsonParser
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.im.base.data.ImMsgScreenData
import com.yy.hiyo.im.base.data.ListDataState
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMViewModel
import com.yy.im.chatim.ui.ChatMessageBinder
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.refactor.callback.InviteStateListener
import com.yy.im.module.room.utils.ImMessageFactory
import com.yy.im.ui.widget.SpaceItemDecoration
import me.drakeet.multitype.MultiTypeAdapter

class ImPublicScreenVM : IMViewModel() {

    /**
     * The one list behind the adapter, changed only inside applyScreenData; messageList returns
     * this same list rather than a copy.
     */
    private val messages = mutableListOf<IIMdata>()

    /**
     * The adapter reads messages directly, so every change to the list must be followed by the
     * matching notify call or the rows go out of step.
     */
    private val adapter = MultiTypeAdapter(messages)

    private val messageBinder = ChatMessageBinder()

    private var recyclerView: RecyclerView? = null

    /**
     * When scrolling stops with the last row visible, the new-message tip is hidden. Every scroll
     * state change also clears the companion flag.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            setFlag(false)
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = this@ImPublicScreenVM.recyclerView?.layoutManager as LinearLayoutManager?
                val lastVisiblePosition = layoutManager?.findLastVisibleItemPosition()
                // On an empty list this is -1, as is findLastVisibleItemPosition, so the tip is
                // hidden; with 20 rows, the tip hides only when index 19 is visible.
                val lastPosition = adapter.itemCount - 1
                if (lastVisiblePosition != null && lastVisiblePosition == lastPosition) {
                    (mvpContext as IMContext).imBottomVM.hideNewMessageTip()
                }
            }
        }
    }

    override fun onInit(context: IMContext) {
        bindContext(context as IMContext)
    }

    /**
     * Runs the base init and then subscribes to invite changes on the context.
     */
    fun bindContext(context: IMContext) {
        super.onInit(context)
        context.addListener(object : InviteStateListener {
            // After each invite result the list jumps to the bottom without animation, unless the
            // input is locked.
            override fun onInviteChanged(isSuccess: Boolean, lastState: Int) {
                if (context.imInputVm.isInputLocked()) {
                    return
                }
                scrollToBottom(false)
            }
        })
    }

    val messageList: List<IIMdata>
        get() = messages

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onHide() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        // Detaches the idle check while the screen is paused.
        recyclerView?.removeOnScrollListener(scrollListener)
    }

    /**
     * 移除指定的PKID的消息
     */
    fun removeGameMessages(gameInfo: GameInfo?, pkId: String?) {
        // Scans type 55 messages only and reads mPkId from their extra JSON. A missing key reads
        // as "", so a pkId of "" matches messages without the key, while a null pkId matches none.
        if (messages.size <= 0) {
            return
        }
        val delMsg = mutableListOf<IIMdata>()
        messages?.let {
            for (item in it) {
                if (item.getMessageDBBean() != null && item.getMessageDBBean()!!.msgType == 55) {
                    //过滤带有pkId字段
                    val msgItem = item as ChatMessageData?
                    val extra = msgItem!!.message.extra
                    val extraJson = JsonParser.obtainJSONObject(extra)
                    val curPkId: String? = extraJson.optString("mPkId", "")
                    if (TextUtils.equals(curPkId, pkId)) {
                        delMsg.add(item)
                    }
                }
            }
        }
        (mvpContext as IMContext).imMsgVm.deleteMessages(delMsg)

        (mvpContext as IMContext).imMsgVm.setScreenData(ImMsgScreenData(delMsg, ListDataState.DEL))
    }

    /**
     * 添加数据库中消息到屏幕上
     */
    fun addMessage(imMessage: ImMessageDBBean) {
        val imDatas = mutableListOf<IIMdata>()
        imDatas.add(ChatMessageData(imMessage))
        // The send time decides whether to update or add: a bean whose clientSendTime is already
        // shown becomes an UPDATE, any other becomes an ADD.
        if (hasMessageWithSendTime(imMessage.clientSendTime)) {
            (mvpContext as IMContext).imMsgVm.setScreenData(ImMsgScreenData(imDatas, ListDataState.UPDATE))
        } else {
            (mvpContext as IMContext).imMsgVm.setScreenData(ImMsgScreenData(imDatas, ListDataState.ADD))
        }
    }

    /**
     * 检测是否有发送时间相同的消息
     */
    fun hasMessageWithSendTime(sendTime: Long): Boolean {
        // Linear scan of the shown list; entries without a DB bean are skipped, and the sender is
        // not checked.
        messages?.let {
            for (msg in it) {
                msg.messageDBBean?.let {
                    if (it.clientSendTime == sendTime) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun addTextMessage(content: String?) {
        // Null or empty text adds nothing.
        if (TextUtils.isEmpty(content)) {
            return
        }
        val imMessageDBBean = ImMessageFactory.create(content, mTargetUid)
        (mvpContext as IMContext).imMsgVm.setScreenData(ImMsgScreenData(mutableListOf(imMessageDBBean), ListDataState.ADD))
    }

    /**
     * Looks up the session row by sessionId and writes the draft inside the load callback, so the
     * write always follows the lookup. The first row found is updated; if none is found, a new row
     * is created with this sessionId.
     */
    fun saveDraft(sessionId: String?, finalInputContent: String?){
        (serviceManager.getService(IDBService::class.java) as IDBService).boxForGlobal(ChatSessionDBBean::class.java)
            ?.apply {
                getItemByIndex(sessionId, object : MyBox.IGetItemsCallBack<Any> {
                    override fun onLoaded(chatSessionDBBeans: ArrayList<Any>?) {
                        if (chatSessionDBBeans != null && chatSessionDBBeans.size > 0) {
                            val chatSessionDBBean = chatSessionDBBeans[0] as ChatSessionDBBean
                            chatSessionDBBean.draft = finalInputContent
                            addItem(chatSessionDBBean)
                        } else {
                            val bean = ChatSessionDBBean()
                            bean.draft = finalInputContent
                            bean.sessionId = sessionId
                            addItem(bean)
                        }
                    }
                })
            }
    }

    /**
     * Converts the dp value to pixels. Reassigning layoutParams makes the view lay itself out
     * again with the new margin.
     */
    fun setTopMargin(top: Float) {
        val layoutParams = recyclerView?.layoutParams as FrameLayout.LayoutParams
        layoutParams?.topMargin = ResolutionUtils.dip2Px(top)
        recyclerView?.layoutParams = layoutParams
    }

    fun scrollToBottom(smooth: Boolean) {
        // Does nothing while the list is empty or no view is set.
        if (adapter.itemCount > 0 && recyclerView != null) {
            // Deferred to the next animation frame, so itemCount is read then and includes changes
            // applied in the meantime.
            recyclerView?.postOnAnimationDelayed({
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("IMViewModel", "scrollChatRecyclerViewToBottom")
                }
                if (smooth) {
                    recyclerView?.smoothScrollToPosition(adapter.itemCount - 1)
                } else {
                    recyclerView?.scrollToPosition(adapter.itemCount - 1)
                }
                (mvpContext as IMContext).imBottomVM.hideNewMessageTip()
            }, 0L)
        }
    }

    /**
     * 移除指定类型的消息
     */
    fun removeMessagesByType(msgType: Int) {
        // Collects every shown message whose bean type equals msgType. A DEL is sent even if
        // nothing matches, and afterwards the usual bottom-or-tip check runs.
        if (messages.size <= 0) {
            return
        }
        val delMsg = mutableListOf<IIMdata>()
        messages?.let {
            for (item in it) {
                if (item?.getMessageDBBean() != null && item.getMessageDBBean()!!.msgType == msgType) {
                    delMsg.add(item)
                }
            }
        }
        (mvpContext as IMContext).imMsgVm.setScreenData(ImMsgScreenData(delMsg, ListDataState.DEL))
    }

    /**
     * reserve1 holds the msgId of the message this one belongs after. Example: [A(id 5), B(type
     * 18)] with a type 17 message whose reserve1 is "5" gives index 1, then 2 after the +1, which
     * is the end. If [A, B(18), C(17)] is shown instead, neither rule applies, so insertIndex
     * stays -1 and nothing is inserted.
     */
    fun insertMessage(imMessage: ImMessageDBBean) {
        var insertIndex = -1
        val imDatas = mutableListOf<IIMdata>()
        var originMsgId = StringUtils.parseLong(imMessage.reserve1)
        messages?.let {
            for (msg in messages) {
                // Each later match of the same msgId overwrites insertIndex, so the last match
                // wins.
                if (msg.messageDBBean != null && originMsgId == msg.messageDBBean?.msgId) {
                    val index = messages.indexOf(msg)
                    var nextMessageData = if (index + 1 < messages.size) messages[index + 1] else null
                    var nextMessageDBBean = nextMessageData?.messageDBBean
                    // By default the message goes right after its origin, unless a type 18 follows
                    // the origin.
                    if (nextMessageData == null || nextMessageDBBean == null || nextMessageDBBean?.msgType != 18) {
                        insertIndex = index
                    }
                    var nnMessageData = if (index + 2 < messages.size) messages[index + 2] else null
                    var nnMessageDBBean = nnMessageData?.messageDBBean
                    // A type 17 message skips past the type 18 that follows its origin, but only
                    // if no type 17 comes after that 18 yet.
                    if (nextMessageData != null && nextMessageDBBean != null && nextMessageDBBean?.msgType == 18 && imMessage.msgType == 17) {
                        if (nnMessageData == null || nnMessageDBBean == null || nnMessageDBBean?.msgType != 17) {
                            insertIndex = index + 1
                        }
                    }
                }
            }
        }
        // If no origin is found, nothing is inserted.
        if (insertIndex >= 0) {
            insertIndex += 1
            imDatas.add(ChatMessageData(imMessage))
            (mvpContext as IMContext).imMsgVm.setScreenData(ImMsgScreenData(imDatas, ListDataState.INSERT, insertIndex = insertIndex))
            // applyScreenData runs later through a post, so messages still has its old size here
            // and equality means the message lands at the end.
            if (insertIndex == messages.size) {
                scrollToBottom(false)
            }
        }
    }

    fun setRecyclerView(recvyew: RecyclerView?) {
        this.recyclerView = recvyew
        // Passing null clears the stored view and skips all setup.
        if (this.recyclerView == null) {
            return
        }
        recyclerView?.setPadding(0, ResolutionUtils.dip2Px(10f), 0, 0)
        recyclerView?.addItemDecoration(SpaceItemDecoration(ResolutionUtils.dip2Px(5f)))
        // Without an item animator, inserts, removals and updates show at once.
        recyclerView?.setItemAnimator(null)
        recyclerView?.layoutManager = LinearLayoutManager((mvpContext as IMContext).context, LinearLayoutManager.VERTICAL, false)
        // The binder registers its item types on the adapter before the adapter is attached.
        messageBinder.register((mvpContext as IMContext), adapter)
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(scrollListener)
    }

    fun observeScreenData(imMsgScreenData: MutableLiveData<ImMsgScreenData>) {
        // The observer is bound to the context's lifecycle owner. Each value is posted to the
        // view's queue, so it is applied on the main thread after pending layout work.
        imMsgScreenData.observe((mvpContext as IMContext).lifecycleOwner, Observer {
            recyclerView?.post {
                try {
                    applyScreenData(it)
                } catch (e: Exception) {
                    // Errors are logged and rethrown only in debuggable builds, so release builds
                    // keep running.
                    MLog.error("IMViewModel", "initObserveMsgScreenData " + e)
                    if (RuntimeContext.sIsDebuggable) {
                        throw RuntimeException("initObserveMsgScreenData $e")
                    }
                }

            }
        })
    }

    @UiThread
    private fun applyScreenData(screenData: ImMsgScreenData?) {
        if (screenData == null) {
            return
        }
        when (screenData.status) {
            ListDataState.ADD -> {
                // Only ChatMessageData entries are applied; other IIMdata items are dropped here
                // and in every other branch. Example: with 10 rows, adding 3 notifies the range
                // starting at 10 with a count of 3.
                screenData.list?.filterIsInstance<ChatMessageData>()?.let {
                    messages.addAll(it)
                    adapter.notifyItemRangeInserted(messages.size - it.size, it.size)
                }

            }

            // Replaces the whole list and refreshes every row.
            ListDataState.CLEAR -> {
                messages.clear()
                screenData.list?.filterIsInstance<ChatMessageData>()?.let {
                    messages.addAll(it)
                }
                adapter.notifyDataSetChanged()
            }

            ListDataState.DEL -> {
                // With isSyncDb set, the same items are also deleted from the database.
                if (screenData.isSyncDb) {
                    (mvpContext as IMContext).imMsgVm.deleteMessages(screenData.list)
                }
                // Each item is found by equality and only its first occurrence is removed; items
                // not on screen are skipped.
                screenData.list?.filterIsInstance<ChatMessageData>()?.forEach {
                    messages.indexOf(it).let { position ->
                        if (position >= 0) {
                            messages.removeAt(position)
                            adapter.notifyItemRemoved(position)
                        }
                    }
                }
            }

            ListDataState.UPDATE -> {
                screenData.list?.filterIsInstance<ChatMessageData>()?.forEach {
                    // Matching follows indexOfMessage's identity rules, not object equality.
                    val position = indexOfMessage(it.messageDBBean)
                    if (position >= 0) {
                        messages[position] = it
                        adapter.notifyItemChanged(position)
                    }
                }
            }

            ListDataState.INSERT -> {
                screenData.list?.filterIsInstance<ChatMessageData>()?.let {
                    // insertIndex must lie between 0 and messages.size, or addAll throws.
                    messages.addAll(screenData.insertIndex, it)
                    adapter.notifyItemRangeInserted(screenData.insertIndex, it.size)
                }
            }

            else -> {
            }
        }
        when {
            // The initial load always scrolls to the bottom and passes its list to postVM.
            screenData.isInit -> {
                scrollToBottom(false)
                (mvpContext as IMContext).postVM.onDbInit(screenData.list)
            }
            ((recyclerView?.layoutManager as LinearLayoutManager?)?.findLastVisibleItemPosition()
                ?: -1) >= messages.size - 2 -> scrollToBottom(false)
            else -> {
                (mvpContext as IMContext).imBottomVM.showNewMessageTip()
            }
        }
    }
    companion object {
        /**
         * Companion state is shared by every instance of this class.
         */
        private var isFlagSet = false

        fun setFlag(flag: Boolean) {
            isFlagSet = flag
        }
    }

    /**
     * The position of imMessage among the shown messages, or -1. Identity rules. Content type 2
     * with a non-empty tag matches by tag. A message sent by me matches my own message with the
     * same clientSendTime. Any other message matches by uuid.
     */
    private fun indexOfMessage(imMessage: ImMessageDBBean?): Int {
        if (imMessage == null) {
            return -1
        }
        // Only the first match counts, so if keys repeat, the earliest row is the one updated.
        return messages.indexOfFirst { msgCache ->
            val bean = msgCache.messageDBBean
            when {
                imMessage.contentType == 2 && !TextUtils.isEmpty(imMessage.tag) -> bean?.tag == imMessage.tag
                imMessage.isSendByMe -> bean?.clientSendTime == imMessage.clientSendTime && bean?.isSendByMe == true
                else -> bean?.uuid == imMessage.uuid
            }
        }
    }

}
