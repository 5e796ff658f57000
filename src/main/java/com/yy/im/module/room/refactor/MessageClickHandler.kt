/*
 * Turns taps, long presses and menu picks on chat-screen messages into actions: opening photos,
 * profiles, posts, game pages and channel rooms, and running the delete, report, copy, revoke and
 * add-emoji flows. MessageClickHandler extends BaseImMsgCallback and does most of its work through
 * the IMContext it is built with, whose view models send, report, delete and update the screen.
 * Most navigation goes out as android.os.Message objects through MsgDispatcher, or as URI strings
 * through IYYUriService. The one piece of UI state it owns is the popup menu: the menu builders
 * store it and onRefresh dismisses it. Report replies arrive on the main looper before the success
 * dialog is shown.
 */
package com.yy.im.module.room.refactor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.yy.appbase.AppbaseMsgDef
import com.yy.appbase.data.ImMessageDBBean
import com.yy.appbase.data.ViewDimension
import com.yy.appbase.envsetting.uriprovider.UriProvider
import com.yy.appbase.extensions.orZero
import com.yy.appbase.kvo.HeadFrameType
import com.yy.appbase.service.ICheckEmojiCallback
import com.yy.appbase.service.ICustomEmojiService
import com.yy.appbase.service.IYYUriService
import com.yy.appbase.service.ServiceManagerProxy
import com.yy.appbase.ui.dialog.AppealDialog
import com.yy.appbase.ui.dialog.OkCancelDialog
import com.yy.appbase.ui.dialog.OkCancelDialogListener
import com.yy.appbase.ui.dialog.PunishToastDialog
import com.yy.appbase.unifyconfig.BssCode
import com.yy.appbase.unifyconfig.UnifyConfig
import com.yy.appbase.unifyconfig.config.CommonConfig
import com.yy.appbase.util.RepeatClickUtils
import com.yy.base.env.RuntimeContext
import com.yy.base.logger.MLog
import com.yy.base.taskexecutor.YYTaskExecutor
import com.yy.base.utils.FP
import com.yy.base.utils.ResolutionUtils
import com.yy.base.utils.ResourceUtils
import com.yy.base.utils.SettingFlags
import com.yy.base.utils.StringUtils
import com.yy.base.utils.SystemUtils
import com.yy.base.utils.TimeUtils
import com.yy.base.utils.ToastUtils
import com.yy.base.utils.json.JsonParser
import com.yy.framework.core.BaseMsgDef
import com.yy.framework.core.MsgDispatcher
import com.yy.framework.core.Notification
import com.yy.framework.core.NotificationCenter
import com.yy.framework.core.NotificationDef
import com.yy.framework.core.ReportMsgDef
import com.yy.framework.core.ui.dialog.frame.DialogLinkManager
import com.yy.hiyo.amongus.base.AmongUsUtil
import com.yy.hiyo.amongus.base.IAmongUsService
import com.yy.hiyo.amongus.base.ITeamUpRoomSimpleCallback
import com.yy.hiyo.camera.base.ImageOpenLargeHelper
import com.yy.hiyo.channel.base.EnterParam
import com.yy.hiyo.game.base.bean.GameInfo
import com.yy.hiyo.game.service.IGameCenterService
import com.yy.hiyo.game.service.bean.GameContextDef
import com.yy.hiyo.game.service.bean.GameSelectContext
import com.yy.hiyo.im.IMDialogUtil
import com.yy.hiyo.im.ImService
import com.yy.hiyo.im.Utils
import com.yy.hiyo.im.base.IMsgReqCallback
import com.yy.hiyo.im.base.ImMsgReqParam
import com.yy.hiyo.im.base.data.IIMdata
import com.yy.hiyo.im.base.data.ImMsgScreenData
import com.yy.hiyo.im.base.data.ListDataState
import com.yy.hiyo.im.view.IMMessagePopMenu
import com.yy.hiyo.im.view.IMessagePopMenu
import com.yy.hiyo.user.base.profilesource.ProfileReportBean
import com.yy.im.R
import com.yy.im.chatim.IMContext
import com.yy.im.model.ChatMessageData
import com.yy.im.model.SearchFriend
import com.yy.im.module.room.utils.EmojiStatHelper
import com.yy.im.module.room.utils.NoSocialGuideHandler
import net.ihago.im.srv.emoji.ECode
import org.json.JSONException

/**
 * 消息点击事件处理
 */
class MessageClickHandler(mvpContext: IMContext) : BaseImMsgCallback(){
    /**
     * The IMContext passed in; the view models, dialog manager, window and callback used below are
     * read from it at call time.
     */
    private val imContext = mvpContext
    /**
     * Cached once at construction and used as the host for the popup menus, the settings intent,
     * clipboard setup and the revoke guide.
     */
    private val activity: FragmentActivity = mvpContext.getContext()
    /**
     * Peer uid of this conversation, read once from the message bundle's targetUid. Report
     * eligibility and report payloads compare message senders against it, so only the peer's
     * messages qualify.
     */
    private val currentUid = mvpContext.mMsgBundle.targetUid
    /**
     * Menu currently shown, or null. onStatusClick and showMessageMenu assign a new
     * IMMessagePopMenu here before showPopupAtTouch places it; onRefresh dismisses it and clears
     * the field.
     */
    private var popupWindow: PopupWindow? = null


    /**
     * onDestroy, bindMessage and onPause forward straight to imOutOfLineVM, while onResume goes to
     * hiidoReportVM; this class keeps no lifecycle state of its own.
     */
    override fun onDestroy() {
        imContext.imOutOfLineVM.onDestroy()
    }

    override fun bindMessage(item: ChatMessageData, index: Int) {
        imContext.imOutOfLineVM.bindMessage(item, index)
    }

    override fun onPause() {
        imContext.imOutOfLineVM.onPause()
    }


    override fun onResume() {
        imContext.hiidoReportVM.onResume()
    }

    /**
     * Hands every game-room field to imMsgVm.sendChatMessage in the same order, with -1 added as
     * the final argument.
     */
    override fun onGameRoomInfo(
        roomId: String?,
        gid: String?,
        openId: String?,
        timestamp: Long,
        nonceStr: String?,
        sign: String?,
        imageKey: Int,
        imageType: Int,
        imageMd5: Int,
        gameTeamInfoPayload: String?,
        payMode: Int
    ) {
        imContext.imMsgVm.sendChatMessage(roomId, gid, openId, timestamp, nonceStr, sign,imageKey,imageType,imageMd5,gameTeamInfoPayload, payMode,-1)
    }


    /**
     * Read from imUserInfoVM on each call rather than cached here.
     */
    override fun getHeadFrameType(): HeadFrameType? {
        return imContext.imUserInfoVM.getHeadFrameType()
    }


    /**
     * A null guide event is dropped; any other event is only reported, with no navigation.
     */
    override fun onCustomItem(da: NoSocialGuideHandler.GuideEvent?) {
        if(da==null){
            return
        }
        imContext.hiidoReportVM.reportGuideEvent(da)
    }

    override fun onGameInvite(
        position: Int,
        isText: Boolean,
        gameInfo: GameInfo?,
        source: String?,
        shareUrlMap: Map<String, Any>?
    ) {
        imContext.gameVM.handleGameInvite(position, isText, gameInfo, source, shareUrlMap)
    }

    /**
     * Hiding the panel removes the automatic say-hi message through postVM.
     */
    override fun onPanelHide() {
        imContext.postVM.removeAutoSayHiMessage()
    }

    override fun onTextChanged(text: String?, start: Int) {
        imContext.gameVM.handleTextChanged(text, start)
    }


    /**
     * RepeatClickUtils ignores taps that come within 700 ms under the "im_voice_room_invite_click"
     * key. With no websocketUrl the invite leads to a channel; otherwise the URL is handed whole
     * to IYYUriService and no channel is entered.
     */
    override fun onSendResult(mPluginID: String?, mPwdToken: String?, myInvite: Boolean, websocketUrl: String?, mShowTipsUis: Long, gameId: String?) {
        if (RepeatClickUtils.canRepeatClick("im_voice_room_invite_click", 700)) {
            if (StringUtils.isEmpty(websocketUrl)) {
                // Written as false == "hago.amongus".equals(gameId), so any other game id,
                // including null, goes straight to enterChannelRoom; only "hago.amongus" first
                // asks the among-us service.
                if (false == "hago.amongus"?.equals(gameId)) {
                    enterChannelRoom(mPluginID, mPwdToken, mShowTipsUis)
                } else {
                    val amongUsService = ServiceManagerProxy.getServiceManager()?.getService(IAmongUsService::class.java)
                    // A null plugin id is sent as an empty string. The room is entered only when
                    // the service answers enterRoom = true; otherwise the among-us page opens. If
                    // the service is not registered, nothing happens.
                    amongUsService?.getSimpleTeamUpRoomStatus(mPluginID ?: "", object : ITeamUpRoomSimpleCallback {
                        override fun onResult(enterRoom: Boolean) {
                            if (enterRoom) {
                                enterChannelRoom(mPluginID, mPwdToken, mShowTipsUis)
                            } else {
                                AmongUsUtil.toAmongUsPage(null)
                            }
                        }
                    })
                }
            } else {
                val yyUriService = ServiceManagerProxy.getServiceManager()?.getService(IYYUriService::class.java)
                yyUriService?.handleUriString(websocketUrl)
            }
        }
    }

    /**
     * Sends ENTRY_CHANNEL through MsgDispatcher with an EnterParam marked as invited. A null
     * plugin id becomes an empty channel id, the password is set empty, and mPwdToken and
     * mShowTipsUis are passed as given.
     */
    private fun enterChannelRoom(mPluginID: String?, mPwdToken: String?, mShowTipsUis: Long) {
        val message: Message = Message.obtain()
        message.what = AppbaseMsgDef.ChannelMsgDef.ENTRY_CHANNEL
        message.obj = EnterParam.of(mPluginID ?: "")
            .entry(6)
            .password("")
            .pwdToken(mPwdToken)
            .showTipsUis(mShowTipsUis)
            .isInvited(true)
            .joinMemberFrom("13")
            .build()
        MsgDispatcher.getInstance().sendMessage(message)
    }

    /**
     * A null or empty postId is logged and dropped before anything is reported. Otherwise the
     * click is reported first, then OPEN_POST_DETAIL goes out with the post id and a from value of
     * 15 in its bundle.
     */
    override fun onLinkClick(postId: String?) {
        if (postId == null || postId.length == 0) {
            MLog.error("ImClickEventVM", "jumpPostDetail postId为空")
            return
        }
        imContext.hiidoReportVM.reportPostDetail(postId)
        val msg = Message.obtain()
        msg.what = AppbaseMsgDef.BBSMsgDef.OPEN_POST_DETAIL
        val bundle = Bundle()
        bundle.putString("bbs_post_detail_postid", postId)
        bundle.putInt("bbs_post_detail_from", 15)
        msg.data = bundle
        MsgDispatcher.getInstance().sendMessage(msg)
    }

    // 关闭弹窗
    override fun onRefresh() {
        // Dismisses and forgets the stored menu; when none is stored the call does nothing.
        if (this.popupWindow != null) {
            this.popupWindow?.dismiss()
            this.popupWindow = null
        }
    }

    override fun onClear() {
        // 跳转到设置页
        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.SHOW_WINDOW_SETTING, 1, -1)
        imContext.hiidoReportVM.reportSettings()
        // After settings is opened and reported, messages of type 17 are removed from the public
        // screen.
        imContext.imPublicScreenVM.removeMessagesByType(17)
    }

    /**
     * Opens the new profile page for uid through the global NotificationCenter and then reports
     * it. It returns early, with no notification and no report, whenever
     * canGoOtherPageVM.checkCanGo() returns true.
     */
    override fun onTimeUpdate(uid: Long, source: Int) {
        if (imContext.canGoOtherPageVM.checkCanGo()) {
            return
        }
        // The SearchFriend carries the bundle's from type and the fromIm flag and rides along as
        // the bean's ext object; the show source is chat and the source is the caller's value.
        val friend = SearchFriend()
        friend.setFromType(imContext.mMsgBundle.from)
        friend.setUid(uid)
        friend.setFromIm(true)
        val bean = ProfileReportBean()
        bean.setShowSource(ProfileReportBean.ShowSource.getChat())
        bean.setUid(uid)
        bean.setExtObject(friend)
        bean.setSource(source)
        NotificationCenter.getGlobalInstance()
            .notify(
                Notification.obtain(
                    NotificationDef.OPEN_USER_NEW_PROFILE,
                    bean
                )
            )
        imContext.hiidoReportVM.reportProfileOpen()
    }

    /**
     * Routes a long press by the message's own types, checking contentType first: contentType 2
     * goes to onAvatarClick, then msgType 9 to onMessageRevoke and msgType 29 to onMessageResend.
     * Any other message does nothing.
     */
    override fun onMessageLongPress(
        view: View?,
        a: ChatMessageData?
    ) {
        if (a == null) {
            return
        }
        val item: ImMessageDBBean = a.message
        if (item.getContentType() == 2) {
            this.onAvatarClick(view, a)
        } else if (item.getMsgType() == 9) {
            this.onMessageRevoke(a)
        } else if (item.getMsgType() == 29) {
            this.onMessageResend(a)
        }
    }

    /**
     * Only the message's jump URL is used; with a null URL or no IYYUriService, nothing opens.
     */
    override fun onMessageResend(a: ChatMessageData?) {
        val uri = a?.message?.getJumpUrl()
        if (uri != null) {
            val yyUriService = ServiceManagerProxy.getServiceManager()?.getService(IYYUriService::class.java)
            yyUriService?.handleUriString(uri)
        }
    }

    /**
     * Opens the game select page for the game id stored in reserve1, in "default" mode from the IM
     * join source, then reports the click with that id. A null item or message is ignored.
     */
    override fun onMessageRevoke(a: ChatMessageData?) {
        if (a?.message == null) {
            return
        }
        // 跳转游戏选择界面
        val gameId = a.message.getReserve1()
        val selectContext = GameSelectContext(GameContextDef.JoinFrom.FROM_IM)
        selectContext.setGameId(gameId)
        selectContext.setGameSelectMode("default")
        val gameCenterService =
            ServiceManagerProxy.getServiceManager()?.getService(
                IGameCenterService::class.java
            )
        gameCenterService?.toSelectPage(selectContext, 3)
        imContext.hiidoReportVM.reportGameClick(gameId)
    }


    /**
     * Opens the photo viewer. When the public screen holds any image messages, it passes all of
     * their URLs plus the tapped image's position; only when none are found does it fall back to
     * the single URL of the tapped message.
     */
    override fun onAvatarClick(view: View?, item: ChatMessageData?) {
        if (item == null) {
            return
        }
        val url = this.getImageUrl(item.message)
        if (view != null) {
            // A non-null view is registered with ImageOpenLargeHelper; view_dimension is still
            // built from the view even when it is null.
            ImageOpenLargeHelper.setFromDrawable(view)
        }
        val msg: Message = Message.obtain()
        val bundle: Bundle = Bundle()
        val imgUrls = ArrayList<String>(0)
        val position = this.collectImageUrls(item.message, imgUrls)
        if (FP.empty(imgUrls)) {
            bundle.putString("url", url)
        } else {
            bundle.putInt("index", position)
            bundle.putStringArrayList("photo_list", imgUrls)
        }
        // These extras are set in both cases: the download control is hidden and from_entrance is
        // 2.
        bundle.putBoolean("hide_down_load", true)
        bundle.putParcelable("view_dimension", ViewDimension(view))
        bundle.putInt("from_entrance", 2)
        msg.what = BaseMsgDef.OPEN_WINDOW_PHOTO
        msg.data = bundle
        MsgDispatcher.getInstance().sendMessage(msg)
        // The photo click is reported only for messages whose fromType is 2.
        if (item.message != null) {
            if (item.message.getFromType() == 2) {
                imContext.hiidoReportVM.reportPhotoClick()
            }
        }
    }

    /**
     * Fills imgUrls with one URL per contentType 2 message on the public screen, in list order,
     * and returns the position of item among those images only. Example: for a screen of [text,
     * image A, text, image B] with item B, imgUrls becomes [A, B] and the result is 1. If item is
     * not found, the result stays 0.
     */
    private fun collectImageUrls(item: ImMessageDBBean, imgUrls: ArrayList<String>): Int {
        var result = 0
        var index = 0
        val list = imContext.imPublicScreenVM.messageList
        for (itm in list) {
            val mesDbBean = itm.messageDBBean
            if (mesDbBean != null && mesDbBean.getContentType() == 2) {
                // Kotlin == is equals, so an equal bean marks the position; index advances only
                // for images, never for text.
                if (itm.messageDBBean == item) {
                    result = index
                }
                imgUrls.add(this.getImageUrl(itm.messageDBBean))
                ++index
            }
        }
        return result
    }

    /**
     * Picks the first non-empty value of reserve2, reserve5 and content, in that order; a null
     * bean yields an empty string. If all three are empty, content is returned as it is.
     */
    private fun getImageUrl(item: ImMessageDBBean?): String {
        var url: String
        if (item == null) {
            return ""
        } else {
            url = item.getReserve2()
            if (StringUtils.isEmpty(url)) {
                url = item.getReserve5()
                if (StringUtils.isEmpty(url)) {
                    url = item.getContent()
                }
            }
            return url
        }
    }

    /**
     * Builds a menu that always offers delete and offers revoke under the same rule as
     * onMessageMenu: the revoke setting is on, the message was sent by this user, and it was sent
     * no more than 3 minutes ago. Example: a message sent 2 minutes ago gives 120000 ms ≤ 180000
     * ms, so revoke shows; at 4 minutes it does not.
     */
    override fun onStatusClick(
        view: View?,
        a: ChatMessageData?
    ) {
        if (a == null) {
            return
        }

        val config = IMessagePopMenu.Config()
        config.showDelete = true
        config.showRevoke =
            SettingFlags.getBoolean(
                "key_im_revoke_is_open",
                false
            ) && a.message.isSendByMe && System.currentTimeMillis() - a.message.sendTime <= TimeUtils.MINUTES.toMillis(
                3
            )


        popupWindow = IMMessagePopMenu(
            activity, config,
            object : IMessagePopMenu.IFunClick {
                override fun onDeleteClick() {
                    confirmDeleteMessage(a)
                }

                override fun onRevokeClick() {
                    showRevokeGuide(a)

                }

                override fun onTranslateClick() {

                }

                override fun onCopy() {

                }

                override fun onMention() {

                }

                override fun onReport() {

                }

                override fun onAddEmoji() {

                }
            }
        )
        // popupWindow was just assigned, so the let block runs and places the menu at the last
        // touch point.
        popupWindow?.let { this.showPopupAtTouch(config) }
    }

    /**
     * A null activity is ignored. Otherwise an AppealDialog carrying rid as its serial and the
     * given type is shown through a new DialogLinkManager on that activity, not the shared one in
     * imContext.
     */
    override fun onActivityResult(activity: Activity?, type: Int, rid: String?) {
        if(activity==null){
            return
        }
        val dialog = AppealDialog(activity)
        dialog.setSerial(rid)
        dialog.setType(type)
        DialogLinkManager(activity).showDialog(dialog)
    }

    /**
     * Acts on three message types and ignores the rest: 11 opens the system's app details settings
     * page, 19 handles a game invite card, and 56 reports the entry and clears the input box.
     */
    override fun onContentClick(
        view: View?,
        a: ChatMessageData?
    ) {
        if (a == null) {
            return
        }
        val item: ImMessageDBBean = a.message
        when(item.getMsgType()) {
            11 -> {
                // 打开应用详情设置页
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // The package name comes from RuntimeContext, so the details page shown is this
                // app's own.
                intent.data = Uri.fromParts("package", RuntimeContext.sPackageName, null)
                activity.startActivity(intent)
            }
            // Type 19 reads gameId, roomId and infoPayload from the reserve3 JSON. Missing keys
            // become empty strings through optString. A parse failure is logged and nothing is
            // joined or declined.
            19 ->
                try {
                    MLog.info("ImClickEventVM", "item.message.getReserve3()=%s", a.message.getReserve3())
                    val json = JsonParser.obtainJSONObject(a.message.getReserve3())
                    val gameId = json.optString("gameId")
                    val roomId = json.optString("roomId")
                    val infoPayload = json.optString("infoPayload")
                    imContext.hiidoReportVM.reportGameInvite(gameId, a.message.getUid())
                    // The card's Decline answers the peer's invite; the card itself joins.
                    if (view?.id == R.id.tv_invite_decline) {
                        imContext.gameVM.declineGameInvite(gameId)
                    } else {
                        imContext.gameVM.joinGameRoom(gameId,roomId, infoPayload)
                    }
                } catch (e: JSONException) {
                    MLog.error("ImClickEventVM", e)
                }
            56 ->{
                imContext.hiidoReportVM.reportGameEntry()
                imContext.imInputVm.clearInput()
            }
            else -> {

            }
        }



    }

    /**
     * Works out which long-press menu items apply and shows them. Report needs the sender to be
     * the peer (currentUid) and either msgType 41, or msgType 0 with contentType 1 or 2; copy
     * needs contentType 1; add-emoji needs contentType 2.
     */
    override fun onMessageMenu(
        a: ChatMessageData?,
        view: View?
    ) {
        if (a == null) {
            return
        }
        val item: ImMessageDBBean = a.message
        // && binds tighter than ||, and the parentheses make the uid check apply to both branches.
        // Example: the peer's msgType 0 image (contentType 2) qualifies; the same image sent by
        // this user does not.
        val showReport = item.getUid() == currentUid && (item.getMsgType() == 41 || item.getMsgType() == 0 && (item.getContentType() == 2 || item.contentType == 1))

        val showCopy = item.getContentType() == 1
        // Same revoke rule as onStatusClick: setting on, own message, and within 3 minutes of
        // sendTime.
        val showRevoke = SettingFlags.getBoolean(
            "key_im_revoke_is_open",
            false
        ) && item.isSendByMe && System.currentTimeMillis() - item.sendTime <= TimeUtils.MINUTES.toMillis(
            3
        )
        val showAddEmoji = item.getContentType() == 2
        showMessageMenu(a, showReport, showAddEmoji, showCopy, showRevoke)
    }

    /**
     * Returns a new list built by toMutableList, so callers that add or remove entries do not
     * change the view model's list.
     */
    override fun getMessageList(): MutableList<IIMdata> {
        return imContext.imPublicScreenVM.messageList.toMutableList()
    }


    /**
     * Shows the full menu: delete is always on and each other item follows its flag. Copy, report,
     * revoke and add-emoji route to the helpers below.
     */
    private fun showMessageMenu(
        a: ChatMessageData,
        showReport: Boolean,
        showAddEmoji: Boolean,
        showCopy: Boolean,
        showRevoke: Boolean
    ) {
        val config = IMessagePopMenu.Config().apply {
            this.showReport = showReport
            this.showAddEmoji = showAddEmoji
            this.showCopy = showCopy
            this.showRevoke = showRevoke
            this.showDelete = true
        }

        popupWindow =
            IMMessagePopMenu(
                activity, config,
                object : IMessagePopMenu.IFunClick {
                    override fun onDeleteClick() {
                        confirmDeleteMessage(a)
                    }

                    override fun onRevokeClick() {
                        showRevokeGuide(a)
                    }

                    override fun onTranslateClick() {

                    }

                    override fun onCopy() {
                        copyMessageContent(a)
                    }

                    override fun onMention() {
                    }

                    override fun onReport() {
                        confirmReportMessage(a)
                    }

                    override fun onAddEmoji() {
                        addCustomEmoji(a)
                    }
                }
            )
        this.showPopupAtTouch(config)
    }

    /**
     * Places the menu relative to the last raw touch point on imContext.window: 110 dp to its left
     * and (40 × item count + 18) dp above it. Example: with 3 items, the top edge sits 138 dp
     * above the touch.
     */
    private fun showPopupAtTouch(config: IMessagePopMenu.Config) {
        val touchY = imContext.getLastMotionEvent()?.rawY.orZero()
        val touchX = imContext.getLastMotionEvent()?.rawX.orZero()
        popupWindow?.showAtLocation(
            imContext.window, Gravity.NO_GRAVITY,
            (touchX - ResolutionUtils.dip2Px(110f)).toInt(),
            (touchY - ResolutionUtils.dip2Px((40 * config.getItemCount() + 18).toFloat())).toInt()
        )
    }

    /**
     * Shows a yes/no confirm and reports it as shown as soon as it is queued. On OK, a msgType 41
     * message also has its content passed to deleteVoiceMsg. The item then leaves the screen
     * through a DEL screen update before deleteMessage gets its bean, and a toast and a report
     * follow. Cancel only reports.
     */
    private fun confirmDeleteMessage(a: ChatMessageData) {

        imContext.mDialogLinkManager.showDialog(
            OkCancelDialog(
                ResourceUtils.getString(R.string.tip_im_delete),
                ResourceUtils.getString(R.string.dialog_btn_yes),
                ResourceUtils.getString(R.string.dialog_btn_no),
                true, true,
                object : OkCancelDialogListener {
                    override fun onCancel() {
                        imContext.hiidoReportVM.reportDeleteCancel()
                    }

                    override fun onOk() {
                        if (a.message.getMsgType() == 41) {
                            imContext.imBottomVM.deleteVoiceMsg(a.message.getContent());
                        }
                        // 删除本地的消息
                        imContext.imMsgVm.setScreenData(ImMsgScreenData(listOf(a), ListDataState.DEL));
                        imContext.imMsgVm.deleteMessage(a.messageDBBean)
                        ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.im_message_deleted);
                        imContext.hiidoReportVM.reportDeleteConfirm()
                    }
                }
            )
        )
        imContext.hiidoReportVM.reportDeleteShown()
    }

    /**
     * Asks for confirmation first; only OK sends a report, and cancel does nothing.
     */
    private fun confirmReportMessage(a: ChatMessageData) {
        imContext.mDialogLinkManager.showDialog(
            OkCancelDialog(
                ResourceUtils.getString(R.string.short_tips_confirm_report),
                ResourceUtils.getString(R.string.dialog_btn_yes),
                ResourceUtils.getString(R.string.dialog_btn_no),
                true, true,
                object : OkCancelDialogListener {
                    override fun onCancel() {
                    }

                    override fun onOk() {
                        reportMessageContent(a)
                    }
                }
            )
        )
    }

    /**
     * msgType 41 is reported as audio, with its own content alone; every other type goes through
     * the text-and-image path.
     */
    private fun reportMessageContent(a: ChatMessageData) {
        if (a.message.getMsgType() == 41) {
            reportAudioMessage(a)
        } else {
            reportTextAndImages(a)
        }
    }

    /**
     * Gathers context by walking backwards from the tapped message, itself included, and keeping
     * only the peer's msgType 0 messages, up to 30 of them. Images add their raw content to
     * imgUrls; all other messages add their content to contents.
     */
    private fun reportTextAndImages(a: ChatMessageData) {
        val contents: MutableList<String> = ArrayList()
        val imgUrls: MutableList<String> = ArrayList()

        val messageList =
            imContext.imPublicScreenVM.messageList
        if (messageList != null) {
            // indexOf gives -1 when the item is not on screen, so the loop is skipped and empty
            // lists are still sent. Example: tapping index 50, with the peer's normal messages at
            // 50, 48 and 47, yields three entries, newest first.
            var index = messageList.indexOf(a)
            var reportCount = 0
            // 从当前消息往前最多收集 30 条对方发送的普通消息
            while (index >= 0 && reportCount < 30) {
                val item = messageList[index].messageDBBean
                if (item != null && item.getUid() == currentUid && item.getMsgType() == 0) {
                    reportCount++
                    if (item.getContentType() == 2) {
                        val url = item.content
                        imgUrls.add(url)
                    } else {
                        contents.add(item.content)
                    }
                }
                index--
            }
        }
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ImClickEventVM", "report content %s,imgUrlsList = %s", contents, imgUrls)
        }
        // The message is built and dispatched on a YYTaskExecutor thread, and the lists are copied
        // because putStringArrayList takes an ArrayList. The reply Messenger wraps a main-looper
        // Handler, so the success dialog is shown on the UI thread, and only when the reply's obj
        // is Boolean true.
        YYTaskExecutor.execute(object : Runnable {
            override fun run() {
                val message = Message.obtain()
                val bundle = Bundle()
                bundle.putLong("targetUid", currentUid)
                bundle.putStringArrayList("contentsList", ArrayList(contents))
                bundle.putStringArrayList("imgUrlsList", ArrayList(imgUrls))
                message.data = bundle
                message.what = ReportMsgDef.IM_TEXT
                message.arg1 = 24
                message.replyTo = Messenger(object :Handler(Looper.getMainLooper()) {
                    override fun handleMessage(msg: Message) {
                        super.handleMessage(msg)
                        if (msg.obj is Boolean) {
                            val status = msg.obj as Boolean
                            if (status) {
                                showSubmittedDialog(a)
                            }
                        }

                    }
                })
                MsgDispatcher.getInstance().sendMessage(message)
            }
        })
    }

    /**
     * Sends the single audio content with the peer uid on the calling thread, using arg1 25 where
     * the text path uses 24; the reply is handled the same way as in the text path.
     */
    private fun reportAudioMessage(a: ChatMessageData) {
        val message = Message.obtain()
        val bundle = Bundle()
        val audioList = ArrayList<String>(1)
        audioList.add(a.message.content)
        bundle.putLong("targetUid", currentUid)
        bundle.putStringArrayList("audioList", audioList)
        message.data = bundle
        message.what = ReportMsgDef.IM_AUDIO
        message.arg1 = 25
        message.replyTo = Messenger(object: Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.obj is Boolean) {
                    val status = msg.obj as Boolean
                    if (status) {
                        showSubmittedDialog(a)
                    }
                }
            }
        })
        MsgDispatcher.getInstance().sendMessage(message)
    }

    /**
     * Shows the fullscreen success dialog; OK reports and then closes through imContext.callback.
     * The extra more-report action is added only when the message's reserveInt1 is 1 and the
     * common config is present with showTenorReport set.
     */
    private fun showSubmittedDialog(a: ChatMessageData) {
        // 弹框
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("ImClickEventVM", "showSubmittedDialog")
        }
        val report = PunishToastDialog(
            R.drawable.img_im_report_success,
            object : OkCancelDialogListener{
                override fun onCancel() {
                }

                override fun onOk() {
                    imContext.hiidoReportVM.reportSubmittedConfirm()
                    imContext.callback.onClose()
                }
            })

        imContext.mDialogLinkManager.showFullscreenDialog(report)
        // getConfigData may return another type; the is-check both guards against that and
        // smart-casts to CommonConfig.
        val iConfigService = UnifyConfig.getConfigData(BssCode.COMMON_CONFIG)
        if (iConfigService is CommonConfig) {
            if (a.message.getReserveInt1() == 1 && iConfigService.data != null && iConfigService.data.showTenorReport) {
                report.setCancelReport(object : PunishToastDialog.CancelReport {
                    // Cancelling from the more-report action dismisses the current dialog and
                    // opens the URI from UriProvider.getTenorReportConfig.
                    override fun cancelReport() {
                        imContext.mDialogLinkManager.dismissDialog()
                        ServiceManagerProxy.getServiceManager()?.getService(IYYUriService::class.java)
                            ?.handleUriString(UriProvider.getTenorReportConfig())
                    }

                    override fun onMoreReportClick() { // 点击report more
                    }
                })
                report.showMoreReport()
            }
        }
    }

    /**
     * Reports the check, then asks the emoji service whether the image content is already saved.
     * An existing emoji gives a toast; otherwise the error code decides which toast, if any, is
     * shown.
     */
    private fun addCustomEmoji(a: ChatMessageData) {
        EmojiStatHelper.reportCheckEmoji()
        val pic = a.message.content
        checkEmojiExist(pic, object : ICheckEmojiCallback {
            override fun onExistCheck(exist: Boolean, errorCode: Int) {
                if (exist) {
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.emoji_exist)
                } else {
                    showEmojiErrorToast(errorCode)
                }
            }
        })
    }


    /**
     * Only NUMBER_LIMIT and REVIEW_FAIL have a toast; any other code shows nothing.
     */
    private fun showEmojiErrorToast(errorCode: Int) {
       if (errorCode == ECode.NUMBER_LIMIT.value) {
           ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.emoji_num_limit)
        } else if (errorCode == ECode.REVIEW_FAIL.value) {
           ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string._create_emoji_failed)
        }
    }

    /**
     * Returns false without calling the callback when ICustomEmojiService is not registered;
     * otherwise it returns whatever checkIsExist returns.
     */
    private fun checkEmojiExist(
        urlLink: String,
        callback: ICheckEmojiCallback
    ): Boolean {
        val emojiService =
            ServiceManagerProxy.getServiceManager()?.getService(
                ICustomEmojiService::class.java
            )
        return emojiService?.checkIsExist(urlLink, callback) ?: false
    }

    /**
     * Images are copied as "[image]url[/image]", with width and height from imageSize appended as
     * URL params when the size is known; other content types copy the raw content. Example: a
     * 200×300 image adds width "200" and height "300".
     */
    private fun copyMessageContent(a: ChatMessageData) {
        SystemUtils.initialize(activity)
        if (a.message.getContentType() == 2) {
            var urlLink = a.message.content
            val size = a.message.imageSize
            if (size != null) {
                val params = HashMap<String, String>()
                params["width"] = size[0].toString() + ""
                params["height"] = size[1].toString() + ""
                urlLink = Utils.appendParamsToUrl(urlLink, params)
            }
            SystemUtils.setClipboardTextToSystem("[image]" + urlLink + "[/image]")
        } else {
            SystemUtils.setClipboardTextToSystem(a.message.content)
        }
    }

    /**
     * The guide's callback sends the revoke only when checkOutOfDate returns false for the send
     * time, and reports the guide in either case.
     */
    private fun showRevokeGuide(a: ChatMessageData) {
        IMDialogUtil.showRevokeGuide(activity) {
            if (!IMDialogUtil.checkOutOfDate(
                    activity,
                    a.message.sendTime
                )
            ) {
                sendRevokeRequest(a)
            }
            imContext.hiidoReportVM.reportRevokeGuideShown()
        }
    }

    /**
     * Identifies the message by sender uid, receiver uid and uuid. A failure logs the code and
     * text and shows a generic failure toast; success does nothing here.
     */
    private fun sendRevokeRequest(a: ChatMessageData) {
        val param = ImMsgReqParam.newBuilder()
            .fromUid(a.message.uid)
            .toUid(a.message.toUserId)
            .uuid(a.message.uuid)
            .build()
        ServiceManagerProxy.getServiceManager()?.getService(ImService::class.java)?.getSendService()?.revokeMsg(
            param,
            object : IMsgReqCallback<Any> {
                override fun onFailed(resCode: Long, errorStr: String?) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(
                            "ImClickEventVM",
                            "sendRevokeRequest fail,resCode = %s,mag = %s",
                            resCode,
                            errorStr
                        )
                    }
                    ToastUtils.showToast(RuntimeContext.sApplicationContext, R.string.common_failed)
                }

                override fun onSucceed(result: Any?) {
                }
            })
    }

    /**
     * Each added post message is passed on to postVM.handlePostMessage.
     */
    override fun onMessageAdded(post: ImMessageDBBean) {
        imContext.postVM.handlePostMessage(post)
    }


    companion object Companion {
        // What the helper classes of this file reach of it.
        fun activity(owner: MessageClickHandler): FragmentActivity = owner.activity

        fun getCurrentUid(owner: MessageClickHandler): Long = owner.currentUid

        /**
         * Both bridges call the private toast and dialog methods unchanged, so the rules described
         * above still apply.
         */
        fun bridgeShowEmojiError(owner: MessageClickHandler, errorCode: Int) = owner.showEmojiErrorToast(errorCode)

        fun bridgeShowReportSubmitted(owner: MessageClickHandler, data: ChatMessageData) = owner.showSubmittedDialog(data)
    }

}
