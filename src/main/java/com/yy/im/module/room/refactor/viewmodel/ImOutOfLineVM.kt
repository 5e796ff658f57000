/*
 * Adds an out-of-line row (type 18) to a chat with a non-friend, optionally followed by a
 * go-setting prompt row (type 17), and removes those rows again. Rows reach the chat two ways:
 * onMessageAdded appends them to the list handed in by the message view model, while the callback
 * registered on start pushes them into imPublicScreenVM. Both ways ask the shared
 * ImOufOfLineManager singleton about friend state, daily dismissal and counters.
 * genderMatchEnabled decides whether any type 17 prompt is added. Start calls onRoomEnter; pause
 * and destroy both call onRoomExit.
 */
package com.yy.im.module.room.refactor.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.yy.appbase.account.AccountUtil
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.OutOfLineBean
import com.yy.appbase.data.UserInfoBean
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.CommonConfig
import com.yy.base.logger.MLog
import com.yy.base.utils.StringUtils
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.mvp.base.IMvpContext
import com.yy.im.chatim.IMContext
import com.yy.im.chatim.IMMessageListener
import com.yy.im.chatim.IMViewModel
import com.yy.im.controller.ImOufOfLineManager
import com.yy.im.model.ChatMessageData
import com.yy.im.module.room.callback.OutOfLineCallback

class ImOutOfLineVM : IMViewModel() {
    private var showOutOfLineEnabled = true
    private var initialized = true
    /**
     * Read from the common config on every ON_START, so it holds the default true until the first
     * start and then follows the config.
     */
    var genderMatchEnabled = true
        private set

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Loaded before the listener is registered, so out-of-line callbacks already see this
        // start's switch value.
        genderMatchEnabled = loadGenderMatchSwitch()
        registerOutOfLineListener()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        ImOufOfLineManager.INSTANCE.initIsTodayDate()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        ImOufOfLineManager.INSTANCE.onRoomExit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also called on pause, so a pause followed by destroy calls onRoomExit twice.
        ImOufOfLineManager.INSTANCE.onRoomExit()
    }

    fun initMessageListener(mvpContext: IMContext) {
        // The base init runs before the listener is attached; onInit routes through here, so this
        // order holds for every init.
        super.onInit(mvpContext)
        mvpContext.imMsgVm.addListener(object : IMMessageListener {
            override fun onMessageAdded(imList: MutableList<IIMdata>, msg: IIMdata) {
                val isFriend = ImOufOfLineManager.INSTANCE.isFriend(mTargetUid)
                // Counters are reset on every added message, before any friend or display check.
                ImOufOfLineManager.INSTANCE.resetAllTimes()
                if (!isFriend && msg.messageDBBean != null) {
                    if (ImOufOfLineManager.INSTANCE.isShowOutOfLineUi(msg.messageDBBean!!, mTargetUid)) {
                        //展示离开消息

                        val outOfLine = ImOufOfLineManager.INSTANCE.getOutOfLine(msg.messageDBBean?.msgId.toString())
                        if (outOfLine != null) {
                            val messageBean = ImMessageDBBean()
                            // The row takes its id from the out-of-line sequence, e.g.
                            // outOfLineSeq "4021" gives msgId 4021, and carries seq in reserve1.
                            messageBean.msgId = StringUtils.parseLong(outOfLine.outOfLineSeq)
                            messageBean.msgType = 18
                            messageBean.reserve1 = outOfLine.seq

                            // Appended to the list handed to the listener, not to imPublicScreenVM
                            // as the callback route does.
                            imList.add(ChatMessageData(messageBean))

                            //展示一次互动跳转去设置敏感词条
                            if (ImOufOfLineManager.INSTANCE.isSensitiveShow(msg.messageDBBean) && genderMatchEnabled) {
                                Utils.getSessionId(AccountUtil.getUid(), mTargetUid)
                                addGoSettingPrompt(imList)
                                // Cleared here so that the repeat check below, which needs
                                // getIsAddGoSettingMessage() to be true, does not append a second
                                // prompt for the same message.
                                ImOufOfLineManager.INSTANCE.setIsAddGoSettingMessage(false)
                            }
                        }
                    }
                }

                // 重复展示跳转设置的敏感词条
                if (ImOufOfLineManager.INSTANCE.isRepeatSensitiveShow(msg.messageDBBean) && genderMatchEnabled) {
                    // This check runs for every added message, friend or not, and whether or not a
                    // row was added above.
                    if (ImOufOfLineManager.INSTANCE.getIsAddGoSettingMessage())
                        addGoSettingPrompt(imList)
                } else {
                    // Reached when no repeat is due or the switch is off; both cases reset the
                    // repeat counter for this message.
                    ImOufOfLineManager.INSTANCE.resetRepeatTimes(msg.messageDBBean)
                }

            }
        })
    }

    override fun onInit(context: IMContext) {
        val mvpContext = context as IMContext
        initMessageListener(mvpContext)
    }

    private fun addGoSettingPrompt(list: MutableList<IIMdata>) {
        val messageDBBean = ImMessageDBBean()
        // This prompt carries a session id built from the own and target uid, while the callback
        // route's prompt carries msgId and reserve1 instead.
        messageDBBean.sessionId = Utils.getSessionId(AccountUtil.getUid(), mTargetUid)
        messageDBBean.msgType = 17
        val messageData = ChatMessageData(messageDBBean)
        list.add(messageData)


        if (MLog.isLogLevelBlowInfo())
            MLog.info(TAG, "go setting prompt show")
    }

    /**
     *  读取权限控制
     */
    private fun loadGenderMatchSwitch(): Boolean {
        // Any other config object, or a CommonConfig whose data is null, falls through to true, so
        // the prompt stays enabled without config.
        val aConfigData = UnifyConfig.getConfigData(BssCode.COMMON_CONFIG)
        if (aConfigData is CommonConfig) {
            val data = aConfigData.data
            if (data != null) {
                return data.matchGenderSwitch
            }

        }
        return true
    }


    //==== OUT OF LINE ====//
    private fun registerOutOfLineListener() {
        // Entering the room is signalled before the listener is set.
        ImOufOfLineManager.INSTANCE.onRoomEnter()
        ImOufOfLineManager.INSTANCE.setOutOfLineListener(object : OutOfLineCallback<OutOfLineBean> {
            override fun onCallback(data: OutOfLineBean?) {
                if (data != null) {
                    // All three checks must pass: the callback is for this chat's target uid, the
                    // target is not a friend, and the target was not clicked today. Otherwise the
                    // bean is dropped.
                    if (data.uid == mTargetUid && !ImOufOfLineManager.INSTANCE.isFriend(mTargetUid) &&
                        !ImOufOfLineManager.INSTANCE.isClickedToday(mTargetUid)
                    ) {
                        showOutOfLineMessage(data)
                        showSensitiveSettingPrompt(data)

                    }
                }
            }

        })
    }

    private fun showOutOfLineMessage(data: OutOfLineBean) {
        val messageDBBean = ImMessageDBBean()
        messageDBBean.msgId = StringUtils.parseLong(data.outOfLineSeq)
        messageDBBean.msgType = 18
        messageDBBean.reserve1 = data.seq
        val mvp = mvpContext as IMContext
        mvp.imPublicScreenVM.addMessage(messageDBBean)
    }

    private fun showSensitiveSettingPrompt(data: OutOfLineBean) {
        // Called with null because there is no triggering chat message on this route.
        if (ImOufOfLineManager.INSTANCE.isSensitiveShow(null) && genderMatchEnabled) {
            val messageDBBean = ImMessageDBBean()
            messageDBBean.msgType = 17
            // Shares msgId and reserve1 with the type 18 row made from the same bean; only msgType
            // differs.
            messageDBBean.msgId = StringUtils.parseLong(data.outOfLineSeq)
            messageDBBean.reserve1 = data.seq

            val mvp = mvpContext as IMContext
            mvp.imPublicScreenVM.addMessage(messageDBBean)

            if (MLog.isLogLevelBlowInfo())
                MLog.info(TAG, "go setting prompt show")
        }
    }

    fun blockUser() {
        if (MLog.isLogLevelBlowInfo())
            MLog.info(TAG, "onBlock %s", mTargetUid)
        ImOufOfLineManager.INSTANCE.onBlock(mTargetUid, object : OutOfLineCallback<Boolean> {
            override fun onCallback(data: Boolean?) {
                // A null or false result leaves the chat open.
                if (data == true) {
                    val context = mvpContext as IMContext
                    context.callback.onClose()
                }
            }
        })
    }

    fun reportOutOfLine(
        messageData: ChatMessageData,
        reportSource: Int
    ) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(
                TAG, "onReportOutOfLine messageData: %s,  position: %d", messageData.messageDBBean, reportSource
            )
        }

        val context = mvpContext as IMContext
        // Hands over the whole public screen message list together with the report source.
        ImOufOfLineManager.INSTANCE.onReportOutOfLine(
            context.controller,
            mTargetUid, context.imPublicScreenVM.messageList, reportSource,
            object : OutOfLineCallback<Boolean> {
                override fun onCallback(data: Boolean?) {
                    onReportResult(data as Boolean)
                }

                fun onReportResult(b: Boolean) {
                    if (b) {
                        // A true result removes the out-of-line rows.
                        removeOutOfLineItem()
                    }
                }
            })

    }


    /**
     * 展示下次不再提醒的操作，就按下次不再提醒去处理
     */
    fun dismissForToday() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "onNoMoreNoticeToday")
        }
        // The dismissal is recorded first, then the rows are removed from the screen.
        ImOufOfLineManager.INSTANCE.onNoMoreNoticeToday(mTargetUid)

        removeOutOfLineItem()
    }

    private fun removeOutOfLineItem() {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "removeOutOfLineItem")
        }
        val context = mvpContext as IMContext
        // Only type 18 rows are removed; type 17 prompt rows stay on screen.
        context.imPublicScreenVM.removeMessagesByType(18)

        ImOufOfLineManager.INSTANCE.hideAll()
    }

    /**
     * The chat's row at index was bound; an out-of-line item (type 18) among them is logged as
     * shown, the other rows are none of this view model's business.
     */
    fun bindMessage(item: ChatMessageData, index: Int) {
        if (item.messageDBBean?.msgType == 18 && MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "out-of-line item shown at %d", index)
        }
    }

    fun onUserInfoUpdated(current: UserInfoBean?, target: UserInfoBean?) {
        // The new user info is applied before the today date is set up again.
        ImOufOfLineManager.INSTANCE.updateUserInfo(current, target)
        ImOufOfLineManager.INSTANCE.initIsTodayDate()
    }

    companion object {
        private const val TAG = "ImOutOfLineVM"
    }
}
