/*
 * Parses IM gift broadcasts into gift chat messages and drives three asynchronous side paths. A
 * large gift (amount ≥ 100) from someone else, whose chat is not open, triggers a toast. The toast
 * appears only after both the sender profile and the gift span text finish, whichever arrives
 * last. A gift whose GiftItemInfo is missing records its props id and send time in
 * pendingGiftTimes and loads the gift list. When the list arrives, the stored message found by
 * send time gets the gift info and static icon. It is saved again, and its session is checked
 * through SessionUpdateOwner. Gifts sent by the current user are saved and announced locally here,
 * and parse returns null for them.
 */
package com.yy.im.parse.item;

import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.common.Callback;
import com.yy.appbase.data.ChatSessionDBBean;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.ImModule;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.notify.NotifyPushToastInfo;
import com.yy.appbase.service.IDBService;
import com.yy.appbase.service.callback.OnProfileCallback;
import com.yy.appbase.span.ChainSpan;
import com.yy.appbase.span.MarginInfo;
import com.yy.appbase.span.TextSpan;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.ResolutionUtils;
import com.yy.base.utils.ResourceUtils;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.YYImageUtils;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.hiyo.wallet.base.IGiftService;
import com.yy.hiyo.wallet.base.revenue.gift.GiftUtils;
import com.yy.hiyo.wallet.base.revenue.gift.bean.GiftBroResult;
import com.yy.hiyo.wallet.base.revenue.gift.bean.GiftItemInfo;
import com.yy.hiyo.wallet.base.revenue.gift.bean.LoadGiftResult;
import com.yy.hiyo.wallet.base.revenue.gift.event.IGiftCallback;
import com.yy.im.ImNotifyConst;
import com.yy.im.R;
import com.yy.im.model.SingleChatSession2;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;
import com.yy.im.session.ImModuleImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @function IM礼物消息解析
 */
public class ImGiftParser extends MsgParser {

    /**
     * 25dp converted to pixels once at class load; used as both width and height of the gift image
     * in the toast text.
     */
    private final static int  avatarSize = ResolutionUtils.dip2Px( 25f);
    private ImMsgCallback parseContext;

    /**
     * Fields shared between the profile callback and the span-building callback; the toast fires
     * when both senderNick and giftSpannableText are non-empty.
     */
    private String senderAvatar;
    private String senderNick;
    private CharSequence giftSpannableText;
    /**
     * Props id mapped to send time for gifts still lacking GiftItemInfo; created lazily and
     * drained by fillPendingGifts. A second gift with the same props id overwrites the earlier
     * time.
     */
    private ConcurrentHashMap<Integer, Long> pendingGiftTimes;

    public ImGiftParser(ImMsgCallback parseContext) {
        this.parseContext = parseContext;
    }

    @Override
    @Nullable
    public MessageBuilder parse(final MsgData item) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(parserName, "MsgInnerImGift item: %s", item);
        }
        // A global gift switch; when it is off, gift messages are dropped entirely and no message
        // is stored.
        if (!GiftUtils.canShowImGift()) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(parserName, "MsgInnerImGift boss config switch is close");
            }
            return null;
        }

        final IGiftService giftService = (IGiftService) parseContext.getServiceManager().getService(IGiftService.class);
        //解析礼物播报
        GiftBroResult result = giftService.parseGiftBroMsg(item.getMsg());
        if (result == null) {
            MLog.error(parserName, "parseMsg parse gift bro result is null");
            return null;
        }
        final long senderUid = item.getFromUid();
        long recvUid = result.getGiftBroInfo().getRecvUid();
        // Toast conditions: gift amount at least 100, sender is not the logged-in user, and the
        // current chat partner is not the sender. For example, amount 150 from uid 7 while
        // chatting with uid 9 loads the profile.
        if (result.getGiftAmount() >= 100 && senderUid != AccountUtil.getUid() && (((ImService) parseContext.getServiceManager().getService(ImService.class)).getCurrChatUid() != senderUid)) {
            loadSenderProfile(result, senderUid);
        }

        MessageBuilder builder = MessageBuilder.newInstance();
        long sendTime = item.getSendTime();
        // reserve1 holds the gift icon chosen by getGiftIcon, and reserve2 holds the props count
        // as a string. The parsed GiftBroResult travels as extObj.
        builder.sendTime(sendTime).clientSendTime(sendTime)
                .content(item.getMsg())
                .msgId(StringUtils.parseLong(item.getSeq()))
                .extObj(result)
                .msgType(27)
                .contentType(11)
                .status(0)
                .uid(senderUid)
                .toUserId(recvUid)
                .toUserName(result.getGiftBroInfo().getRecvNickname())
                .reserve1(getGiftIcon(result))
                .reserve2(String.valueOf(result.getGiftBroInfo().getPropsCount()))
                .read(false);
        // Without gift info the icon may fall back to the expand icon or be empty. The send time
        // is recorded so the stored message can be found and patched once the gift list loads.
        if (result.getGiftInfo() == null) {
            MLog.error(parserName, "parseMsg parse  gift info in result is null");
            if (pendingGiftTimes == null) {
                pendingGiftTimes = new ConcurrentHashMap<>();
            }
            pendingGiftTimes.put(result.getGiftBroInfo().getPropsId(), sendTime);
            loadGiftList2(result.getGiftBroInfo().getUsedChannel());
        }
        // Gifts from the current user are saved here with a session id built from own uid and
        // receiver uid. UI notifications and the gift broadcast run on the main thread, and null
        // is returned so the caller does not store the message again.
        if (senderUid == AccountUtil.getUid()) {
            builder.sendByMe(true).read(true);
            builder.sessionId(Utils.getSessionId(AccountUtil.getUid(), recvUid));

            //更新界面
            final ImMessageDBBean dbBean = builder.builder();
            saveMessage(dbBean);

            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {

                    NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_ADD_NEW_MSG, dbBean));

                    NotificationCenter.getGlobalInstance().notify(Notification.obtain(ImNotifyConst.ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, dbBean));
                    ((IGiftService) parseContext.getServiceManager().getService(IGiftService.class)).addGiftBro(result);
                }
            });
            return null;
        }
        // Received gifts take the item's own session id and are returned for the caller to store.
        builder.sessionId(item.getSessionId());
        return builder;
    }


    /**
     * Icon priority: grade icon for expand.giftLevel, then the gift's static icon, then
     * expand.staticIcon, then "". For example, with no gift info and an expand static icon, that
     * expand icon is returned.
     */
    private String getGiftIcon(GiftBroResult result) {
        String icon = "";
        if (result != null && result.getExpand() != null && result.getGiftInfo() != null) {
            icon = result.getGiftInfo().getGradeIcon(String.valueOf(result.getExpand().giftLevel));
        }
        if (result == null) {
            return "";
        }
        if (!TextUtils.isEmpty(icon)) {
            return icon;
        }
        if (result.getGiftInfo() != null) {
            return result.getGiftInfo().getStaticIcon();
        } else if (result.getExpand() != null) {
            return result.getExpand().staticIcon;
        }
        return "";
    }

    /**
     * Clears the nick and span text first so values left from an earlier gift cannot trigger the
     * toast. It then starts the span build and the profile fetch in parallel.
     */
    private void loadSenderProfile(final GiftBroResult result, final long senderUid) {
        senderNick = null;
        giftSpannableText = null;
        buildGiftSpanText(result, senderUid);

        UserInfoModule userInfoModule = (UserInfoModule) KvoModuleManager.getModule(UserInfoModule.class);
        userInfoModule.getUserInfo(senderUid, new OnProfileCallback() {
            @Override
            public void onSuccess(int id, List<UserInfoKS> getUserListArray) {
                if (FP.empty(getUserListArray)) {
                    return;
                }
                UserInfoKS userInfo = getUserListArray.get(0);
                if (userInfo == null) {
                    return;
                }
                // Only the first returned user is used. The toast is shown here if the span text
                // finished first; otherwise buildGiftSpanText shows it.
                senderAvatar = userInfo.avatar;
                senderNick = userInfo.nick;
                if (!TextUtils.isEmpty(giftSpannableText)) { // 文本同时完成显示toast
                    showGiftToast(senderUid, senderAvatar, senderNick, giftSpannableText);
                }
            }

            @Override
            public void onFail(int result, String message, String error) {

            }

            @Override
            public int id() {
                return 0;
            }
        });
    }

    /**
     * Builds a toast that jumps to the sender (jump and push type 2) and is suppressed on the
     * listed window ids. After dispatch it clears the span text and nick so the other callback
     * does not show the toast a second time.
     */
    private void showGiftToast(long senderUid, String senderAvatar, String senderNick, CharSequence text) {
        final Message message = Message.obtain();
        message.what = BaseMsgDef.MSG_SHOW_NOTIFY_TOAST;
        NotifyPushToastInfo toastInfo = new NotifyPushToastInfo();
        toastInfo.addShieldWindow(new int[]{101, 105, 109, 115, 103, 102});
        toastInfo.setJumpType(2);
        toastInfo.setPushType(2);
        toastInfo.setTargetUid(senderUid);
        toastInfo.setImgUrl(senderAvatar);
        toastInfo.setPushTittle(senderNick);
        toastInfo.setPushContent(text);
        toastInfo.setButtonText(ResourceUtils.getString(R.string.btn_im_send_gift_float_btn_text));
        toastInfo.setExtraString1("im_gift");
        Bundle bundle = new Bundle();
        bundle.putSerializable("base_toast_info_type", toastInfo);
        message.setData(bundle);
        MsgDispatcher.getInstance().sendMessage(message);
        giftSpannableText = null;
        senderNick = null;
    }

    /**
     * Builds "summary_im_send_gift" with the count, then replaces the "[gift]" placeholder with
     * the icon thumbnail at avatarSize. The finished Spannable is delivered through onFinish.
     */
    private void buildGiftSpanText(final GiftBroResult result, final long senderUid) {
        String icon = getGiftIcon(result);
        int count = result.getGiftBroInfo().getPropsCount();
        ChainSpan.of().append(ResourceUtils.getString(R.string.summary_im_send_gift, String.valueOf(count)),
                TextSpan.of().size(13).color(0xFF000000).build())
                .replaceImage("[gift]", icon + YYImageUtils.getThumbnailPostfix(75), avatarSize, avatarSize, R.drawable.im_user_avatar_place_holder, MarginInfo.of()).
                onFinish(new Callback<Spannable>() {
                    public void onSpannable(Spannable spannable) {
                        giftSpannableText = spannable;
                        if (!TextUtils.isEmpty(senderNick)) { // 文本同时完成显示toast
                            showGiftToast(senderUid, senderAvatar, senderNick, giftSpannableText);
                        }
                    }

                    @Override
                    public void onResponse(Spannable spannable) {
                        // Both callback paths funnel into onSpannable, so the result is handled
                        // the same whichever one the span builder invokes.
                        onSpannable(spannable);
                    }
                }
        ).build();
    }

    /**
     * Writes through the current user's ImMessageDBBean box; when no box is returned, nothing is
     * saved.
     */
    private void saveMessage(ImMessageDBBean dbBean) {
        // 保存到数据库
        MyBox box = ((IDBService) parseContext.getServiceManager().getService(IDBService.class)).boxForCurUser(ImMessageDBBean.class);
        if (box != null) {
            box.updateItem(dbBean, true);
        }
    }

    /**
     * Requests the gift list for the gift's used channel and the current uid. Only a successful
     * load drains pendingGiftTimes; failures leave entries in place.
     */
    private void loadGiftList2(int channel) {
        if (parseContext.getServiceManager().getService(IGiftService.class) != null) {
            ((IGiftService) parseContext.getServiceManager().getService(IGiftService.class)).loadGiftList("", AccountUtil.getUid(), channel, false, new IGiftCallback<LoadGiftResult>() {
                public void onGiftListLoaded(LoadGiftResult result) {
                    fillPendingGifts(result.getGiftList());
                }

                @Override
                public void onFailed(int errorCode, String errorTips) {

                }

                @Override
                public void onSucceed(LoadGiftResult giftWallResult) {
                    onGiftListLoaded(giftWallResult);
                }
            });
        }
    }

    /**
     * Each gift in the loaded list removes its props id from the pending map. Only entries with a
     * positive send time are applied, and ids not present in the list stay pending.
     */
    private void fillPendingGifts(List<GiftItemInfo> gift) {
        if (FP.empty(pendingGiftTimes)) {
            return;
        }
        if (FP.empty(gift)) {
            return;
        }
        for (GiftItemInfo info : gift) {
            Long sendTime = pendingGiftTimes.remove(info.getPropsId());
            if (sendTime != null && sendTime > 0) {
                applyGiftInfo(sendTime, info);
            }
        }
    }

    /**
     * Looks up the stored message by its send time, which acts as the index key. This ties
     * patching to the time recorded in parse.
     */
    private void applyGiftInfo(final long sendTime, final GiftItemInfo info) {
        if (parseContext.getServiceManager().getService(IDBService.class) == null) {
            return;
        }
        MyBox<ImMessageDBBean> myBox = ((IDBService) parseContext.getServiceManager().getService(IDBService.class)).boxForCurUser(ImMessageDBBean.class);
        if (myBox != null) {
            myBox.getItemByIndex(sendTime, new MyBox.IGetItemsCallBack<ImMessageDBBean>() {
                @Override
                public void onLoaded(ArrayList<ImMessageDBBean> items) {
                    if (FP.empty(items)) {
                        return;
                    }
                    // Only the first match is patched. The GiftBroResult extObj gets the gift info
                    // and reserve1 is replaced with the static icon, then the bean is saved.
                    ImMessageDBBean dbBean = items.get(0);
                    if (dbBean == null) {
                        return;
                    }
                    // message
                    if (dbBean.getExtObj() instanceof GiftBroResult) {
                        ((GiftBroResult) dbBean.getExtObj()).setGiftInfo(info);
                    }
                    dbBean.setReserve1(info.getStaticIcon());
                    saveMessage(dbBean);
                    // session
                    updateChatSession(dbBean);
                }
            });
        }
    }

    /**
     * Fetches the chat session by the message's session id and hands the result to
     * SessionUpdateOwner, which decides whether the session shows this gift.
     */
    private void updateChatSession(final ImMessageDBBean dbBean) {
        if (dbBean == null || parseContext.getServiceManager().getService(IDBService.class) == null) {
            return;
        }
        MyBox<ChatSessionDBBean> box = ((IDBService) parseContext.getServiceManager().getService(IDBService.class)).boxForCurUser(ChatSessionDBBean.class);
        if (box != null) {
            box.getItemByIndex(dbBean.getSessionId(), new SessionUpdateOwner(this, dbBean, box));
        }
    }

    /**
     * Looks up the in-memory session by id and, only for SingleChatSession2 sessions, binds the
     * given content and message type as its gift message.
     */
    final void updateSessionMessage(String sessionId, String content, int msgType) {
        ImModule imModule = (ImModule) KvoModuleManager.getModule(ImModule.class);
        if (imModule instanceof ImModuleImpl) {
            com.yy.im.model.ChatSession session = ((ImModuleImpl) imModule).findSessionById(sessionId);
            if (session instanceof SingleChatSession2) {
                ((SingleChatSession2) session).bindGiftMessage(content, msgType);
            }
        }
    }
}
