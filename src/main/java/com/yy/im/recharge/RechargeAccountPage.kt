/*
 * Shows the chat with one peer. Construction inflates the layout, binds a MultiTypeAdapter to the
 * shared messages list and asks the UI callback to load the session, whose result replaces the
 * list in onUsersLoaded. Later messages arrive through addMessage and updateMessage, which find
 * existing entries by tag or by client send time, and every change ends with notifyDataSetChanged
 * on the same adapter.
 */
package com.yy.im.recharge

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.ui.widget.YYPlaceHolderView
import com.yy.base.logger.MLog
import com.yy.base.memoryrecycle.views.YYFrameLayout
import com.yy.base.memoryrecycle.views.YYImageView
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.im.R
import com.yy.im.chatim.OfficialContext
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.RoomUserListCallbacks
import com.yy.im.module.room.callback.MsgUiCallback
import com.yy.im.module.room.utils.OfficialAdapterHelper
import com.yy.im.report.ReportManager
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Chat page for the recharge account, whose message list is filled through the UserListCallback
 * that loadSessionMessages reports back to.
 */
class RechargeAccountPage(context: Context?, mMsgUiCallback: MsgUiCallback, peerUid: Long, officialContext: OfficialContext) : YYFrameLayout(context), RoomUserListCallbacks.UserListCallback {

    lateinit var tabHolder:YYPlaceHolderView
    lateinit var bannerHolder: YYPlaceHolderView
    private lateinit var chatLayout: YYFrameLayout
    private lateinit var chatRecycler: RecyclerView
    /**
     * The adapter takes this list as its items; the lookups below only match ChatMessageData
     * entries in it.
     */
    val messages = mutableListOf<IIMdata>()
    private lateinit var chatAdapter: MultiTypeAdapter
    private val officialAdapterHelper by lazy {
        OfficialAdapterHelper()
    }
    private lateinit var backButton: YYImageView

    private val uiCallback = mMsgUiCallback
    private val peerUid = peerUid
    private val officialContext = officialContext
    private val sessionId = Utils.getSessionId(AccountUtil.getUid(), peerUid)
    private val reporter = ReportManager()

    /**
     * This block sits after the property initializers, so uiCallback, officialContext and
     * sessionId are already set when initView and loadMessages read them; placed above them, those
     * fields would still be null here.
     */
    init {
        initView()
        setupRecyclerView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_recharge_account, this, true)
        chatRecycler = findViewById(R.id.rv_chat)
        backButton = findViewById<YYImageView>(R.id.iv_back)
        backButton.setOnClickListener { uiCallback.onBackClick(it) }
        tabHolder = findViewById<YYPlaceHolderView>(R.id.tab_holder)
        bannerHolder = findViewById<YYPlaceHolderView>(R.id.banner_holder)
        chatLayout = findViewById<YYFrameLayout>(R.id.chat_layout)
    }

    private fun setupRecyclerView() {
        chatAdapter = MultiTypeAdapter(messages)
        officialAdapterHelper.bind(chatAdapter, officialContext)
        chatRecycler.itemAnimator = null
        chatRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        chatRecycler.adapter = chatAdapter
        loadMessages()
    }

    fun updateMessage(imMessage: ImMessageDBBean) {
        val position: Int
        // Type-2 entries are matched by tag, and only when sent to peerUid; all others are matched
        // by clientSendTime, and no match drops the update.
        if (imMessage.contentType == 2) {
            if (imMessage.toUserId != peerUid) {
                return
            }
            position = findPositionByTag(imMessage.tag)
        } else {
            position = findPositionBySendTime(imMessage.clientSendTime)
        }
        if (position > -1) {
            // The replacement takes the old message's position, so an update keeps the order.
            messages[position] = ChatMessageData(imMessage)
            chatAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Nothing is appended twice. A type-2 message with a known tag goes to updateMessage, and any
     * other clientSendTime collision is logged and skipped, so of two messages with equal send
     * times only the first is kept.
     */
    fun addMessage(imMessage: ImMessageDBBean) {
        if (imMessage.contentType == 2 && findPositionByTag(imMessage.tag) >= 0) {
            updateMessage(imMessage)
            return
        }
        if (findPositionBySendTime(imMessage.clientSendTime) >= 0) {
            MLog.warn("RechargeAccountPage", "this id of the message has bean added :%d", imMessage.clientSendTime)
            return
        }
        messages.add(ChatMessageData(imMessage))
        chatAdapter.notifyDataSetChanged()
        scrollToBottom()
    }

    fun loadMessages() {
        uiCallback.loadSessionMessages(sessionId, this)
    }

    /**
     * With 5 items it scrolls to position 4; an empty list is skipped because -1 is not a valid
     * position.
     */
    fun scrollToBottom() {
        if (chatAdapter.itemCount >= 1) chatRecycler.scrollToPosition(chatAdapter.itemCount - 1)
    }

    /**
     * Returns the first matching index or -1; a null or empty tag never matches.
     */
    private fun findPositionByTag(s: String?): Int {
        if (s == null || s.isEmpty()) {
            return -1
        }
        for(index in messages.indices) {
            val data = messages[index]
            if (data is ChatMessageData) {
                if (s == data.message.tag) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Unlike the tag lookup, every send time is searched, including 0.
     */
    private fun findPositionBySendTime(l: Long): Int {
        for(index in messages.indices) {
            val data = messages[index]
            if (data is ChatMessageData) {
                if (data.message.clientSendTime == l) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Replaces the list rather than merging, so anything added before this callback is lost; a
     * null list empties the page.
     */
    override fun onUsersLoaded(list: MutableList<ChatMessageData>?) {
        messages.clear()
        if (list != null) {
            messages.addAll(list)
        }
        chatAdapter.notifyDataSetChanged()
        scrollToBottom()
    }
}
