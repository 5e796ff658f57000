/*
 * Turns incoming IM messages and stored database rows into IIMdata by looking up a parser keyed on
 * the message's inner type. The constructor builds one MsgParseHandler, passes it as the
 * ImMsgCallback to most parsers, and fills the legacy table. parseMsg and parseDbMsg are the
 * public entries, and both are synchronized on the dispatcher. Live messages go through
 * dispatchMsg, which tries typeHandlers, then the legacy table, then the unsupported-message
 * fallback. applyMsgExtras then copies source, ttl and uuid from the raw message onto the result's
 * DB bean and schedules an expiry check when ttl is positive.
 */
package com.yy.im.parse;

import android.content.Context;
import android.util.SparseArray;

import com.yy.appbase.data.ImMessageDBBean;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.im.chatim.IMDataParser;
import com.yy.im.model.ChatMessageData;
import com.yy.im.module.room.ExpiredMsgFilter;
import com.yy.im.parse.item.BbsFollowNoticeParser;
import com.yy.im.parse.item.BbsNoticeParser;
import com.yy.im.parse.item.BbsNoticeParser2;
import com.yy.im.parse.item.BigEmojiMsgParser;
import com.yy.im.parse.item.ClickMsgParser;
import com.yy.im.parse.item.FloatingNotifyParser;
import com.yy.im.parse.item.FollowMessageItem;
import com.yy.im.parse.item.FriendGuideMessageItem;
import com.yy.im.parse.item.FriendInviteMsgParser;
import com.yy.im.parse.item.GameAcceptParser;
import com.yy.im.parse.item.GameIconNotifyParser;
import com.yy.im.parse.item.GameInvalidParser;
import com.yy.im.parse.item.GameInviteCancelParser;
import com.yy.im.parse.item.GameInviteHandler;
import com.yy.im.parse.item.GameInviteRejectParser;
import com.yy.im.parse.item.GameLikeParser;
import com.yy.im.parse.item.GameMessageParser;
import com.yy.im.parse.item.GamePublicParser;
import com.yy.im.parse.item.GameVersionIncompatibleParser;
import com.yy.im.parse.item.GuideMessageItem;
import com.yy.im.parse.item.IllegalImageNotifyItem;
import com.yy.im.parse.item.ImGiftParser;
import com.yy.im.parse.item.ImJumpTextItem;
import com.yy.im.parse.item.NewFriendMessageItem;
import com.yy.im.parse.item.NotifyMessageHandler;
import com.yy.im.parse.item.NotifyMsgParser;
import com.yy.im.parse.item.OfficialAccountMessageItem;
import com.yy.im.parse.item.OfficialGamePicParser;
import com.yy.im.parse.item.OfflinePushParser;
import com.yy.im.parse.item.PicMessageHandler;
import com.yy.im.parse.item.PicTextMessageParser;
import com.yy.im.parse.item.PicTextMsgParser;
import com.yy.im.parse.item.PkOverdueInviteParser;
import com.yy.im.parse.item.PlainTextItem;
import com.yy.im.parse.item.PostMessageParser;
import com.yy.im.parse.item.PostPushParser;
import com.yy.im.parse.item.PushOnlyHandler;
import com.yy.im.parse.item.PushTextParser;
import com.yy.im.parse.item.RadioInviteMsgParser;
import com.yy.im.parse.item.RechargeMessageHandler;
import com.yy.im.parse.item.RechargeWarnHandler;
import com.yy.im.parse.item.SafelyReviewParser;
import com.yy.im.parse.item.SayHelloParser;
import com.yy.im.parse.item.SensitiveWordMessageItem;
import com.yy.im.parse.item.ShareMessageItem;
import com.yy.im.parse.item.ShareMsgParser;
import com.yy.im.parse.item.SimpleMsgParser;
import com.yy.im.parse.item.SpecialUidPicTextParser;
import com.yy.im.parse.item.TextMsgParser;
import com.yy.im.parse.item.UnsupportedMessageItem;
import com.yy.im.parse.item.UserExitRoomParser;
import com.yy.im.parse.item.UserLeaveImRoomParser;
import com.yy.im.parse.item.VoiceMsgParser;
import com.yy.im.parse.item.VoiceRoomInviteParser;

import ikxd.msg.MsgInnerType;

import org.json.JSONObject;

public class ImMsgParseDispatcher {
    private static String TAG = "ImMsgParseDispatch";

    /**
     * Parsers that handle both live messages and DB rows. dispatchMsg looks here first, and it is
     * the only table dispatchDbMsg reads, so a type absent here is rebuilt from the database as a
     * plain ChatMessageData.
     */
    private final SparseArray<IMDataParser> typeHandlers = new SparseArray<>();
    /**
     * Type-to-parser table filled by registerParser. Only the live-message path reads it, and the
     * first parser stored for a type is the one kept.
     */
    private final SparseArray<MsgParser> legacyParsers = new SparseArray<>();
    /**
     * The single MsgParseHandler created in the constructor; every parser built with a callback
     * below shares this one instance.
     */
    private ImMsgCallback serviceCallback;
    /**
     * Fallback for types found in neither table, so dispatchMsg always has a parser to call.
     */
    private final MsgParser defaultParser;

    public ImMsgParseDispatcher(Context context) {
        // Must be assigned before the registrations below, because they pass it into the parser
        // constructors; moved later, those parsers would receive null.
        serviceCallback = new MsgParseHandler(context);

        // Each call builds a new parser instance, so types that share a class, like the two game
        // invite types here, still get separate objects; a few parsers below take no callback at
        // all.
        registerParser(MsgInnerType.kMsgInnerPK.getValue(), new GameInviteHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerIndependentGameInvite.getValue(), new GameInviteHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerAcceptPk.getValue(), new GameAcceptParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerCancelPk.getValue(), new GameInviteCancelParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRejectPk.getValue(), new GameInviteRejectParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerTxt.getValue(), new TextMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPic.getValue(), new PicMessageHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerTxtPic.getValue(), new PicTextMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerLike.getValue(), new PushOnlyHandler(serviceCallback));
        // Keyed by a literal value rather than a MsgInnerType constant, as are the other literal
        // entries 1001 to 1004.
        registerParser(1000, new UserExitRoomParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerAgreeFriend.getValue(), new PlainTextItem(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerMatchFriend.getValue(), new FollowMessageItem());
        registerParser(MsgInnerType.kMsgInnerEmojiLike.getValue(), new PushOnlyHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerReport.getValue(), new SafelyReviewParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerEm.getValue(), new TextMsgParser(serviceCallback));
        registerParser(1001, new GameInvalidParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGLike.getValue(), new GameLikeParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerNewFriend.getValue(), new NewFriendMessageItem(serviceCallback));
        registerParser(1002, new GameVersionIncompatibleParser());
        registerParser(MsgInnerType.kMsgInnerFriend.getValue(), new SimpleMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerOutOfLine.getValue(), new SensitiveWordMessageItem());
        registerParser(MsgInnerType.kMsgInnerGameTxtPic.getValue(), new OfficialGamePicParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerIMJump.getValue(), new ImJumpTextItem(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerContactsQuizRegisterNotify.getValue(), new PushOnlyHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerContactsQuizOfficialWelcome.getValue(), new PushTextParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerVoiceChatInvite.getValue(), new VoiceRoomInviteParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRoomRedPacket.getValue(), new VoiceRoomInviteParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPush.getValue(), new PushOnlyHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerCustomerServiceNotify.getValue(), new PushTextParser(serviceCallback));
        registerParser(1003, new UserLeaveImRoomParser());
        registerParser(1004, new SayHelloParser());
        registerParser(MsgInnerType.kMsgInnerGameNotify.getValue(), new GameIconNotifyParser());
        registerParser(MsgInnerType.kMsgInnerRechargeGift.getValue(), new ImGiftParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRechargeWarn.getValue(), new RechargeWarnHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerIMTxtPic.getValue(), new PicTextMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFloating.getValue(), new FloatingNotifyParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerWinner.getValue(), new GameMessageParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerChannelInvite.getValue(), new VoiceRoomInviteParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGamePublic.getValue(), new GamePublicParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGuideBindFBContact.getValue(), new GuideMessageItem(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerClickTextJumpIM.getValue(), new ClickMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFriendGuide.getValue(), new FriendGuideMessageItem());
        registerParser(MsgInnerType.kMsgInnerVoice.getValue(), new VoiceMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBS.getValue(), new BbsNoticeParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSCommonNotify.getValue(), new NotifyMessageHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBigEmoji.getValue(), new BigEmojiMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGameChannelGuideTxtPic.getValue(), new PicTextMessageParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerOfficialAccount.getValue(), new OfficialAccountMessageItem(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerSocialTxtPic.getValue(), new SpecialUidPicTextParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerAnchorChannelSitdownNotify.getValue(), new OfflinePushParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFriendChannelSitdownNotify.getValue(), new OfflinePushParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSNotify.getValue(), new BbsNoticeParser2(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerIMImageIllegalNotify.getValue(), new IllegalImageNotifyItem(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerChannelNotify.getValue(), new OfflinePushParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRadioPush.getValue(), new RadioInviteMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerShareBigCard.getValue(), new ShareMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsginnerShareSmallCard.getValue(), new ShareMessageItem(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSPost.getValue(), new BbsNoticeParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSDigestPostNotify.getValue(), new PostPushParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPKOverdue.getValue(), new PkOverdueInviteParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRecharge.getValue(), new RechargeMessageHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerNewUserPath.getValue(), new PushOnlyHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFollow.getValue(), new BbsFollowNoticeParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerCertification.getValue(), new PushOnlyHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerChannelMemberInivte.getValue(), new VoiceRoomInviteParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPostTagRemoved.getValue(), new NotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerTagAdmin.getValue(), new NotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBbsShare.getValue(), new PostMessageParser());
        registerParser(MsgInnerType.kMsgInnerFriendsJoinHago.getValue(), new FriendInviteMsgParser(serviceCallback));
        registerParser(MsgInnerType.KMsgInnerFamilyRank.getValue(), new PushOnlyHandler(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSLike.getValue(), new PostMessageParser());
        // Being final, it has to be assigned in the constructor; it is set last, after every
        // registration.
        defaultParser = new UnsupportedMessageItem();
    }


    /**
     * 解析普通消息
     *
     * @param msgData obj
     * @return IIMData
     */
    public synchronized IIMdata parseMsg(MsgData msgData) {
        // Null input yields null without logging anything.
        if (msgData == null) return null;
        // The inner type is narrowed with a cast because SparseArray keys are int.
        int msgType = (int) msgData.getMsgInnertype();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "parseMsg sessionId:%s，msgInnertype:%d", msgData.getSessionId(), msgType);
        }
        IIMdata iimData = null;
        // Outside debuggable builds, any Exception from dispatching is logged and null is
        // returned. In debuggable builds the same exception propagates to the caller uncaught.
        if (!RuntimeContext.sIsDebuggable) {
            try {
                iimData = dispatchMsg(msgData, msgType);
            } catch (Exception e) {
                MLog.error(TAG, e);
            }
        } else {
            iimData = dispatchMsg(msgData, msgType);
        }
        return iimData;
    }

    /**
     * 解析数据库数据
     *
     * @param msgDBBean obj
     * @return IIMData
     */
    public synchronized IIMdata parseDbMsg(ImMessageDBBean msgDBBean) {
        if (msgDBBean == null) {
            return null;
        }
        // Stored rows carry their type directly, so no cast is needed here, unlike parseMsg.
        int msgType = msgDBBean.getMsgType();
        IIMdata iimData = null;
        // Same error policy as parseMsg: logged with a null result outside debuggable builds,
        // thrown otherwise.
        if (!RuntimeContext.sIsDebuggable) {
            try {
                iimData = dispatchDbMsg(msgDBBean, msgType);
            } catch (Exception e) {
                MLog.error(TAG, e);
            }
        } else {
            iimData = dispatchDbMsg(msgDBBean, msgType);
        }
        return iimData;
    }

    /**
     * 解析数据库数据
     *
     * @param msgData obj
     * @param msgType type
     * @return IIMdata
     */
    private IIMdata dispatchDbMsg(ImMessageDBBean msgData, int msgType) {
        // Only typeHandlers is consulted. The legacy table and defaultParser are not used for DB
        // rows, and applyMsgExtras is not run on them.
        IMDataParser parser = typeHandlers.get(msgType);
        IIMdata iimData;
        if (parser != null) {
            return parser.fromDbBean(msgData);
        } else {
            // Unknown stored types are wrapped directly, so a non-null bean always yields non-null
            // data here.
            iimData = new ChatMessageData(msgData);
        }
        return iimData;
    }

    /**
     * 分配消息解析器
     *
     * @param msgData obj
     * @param msgType type
     * @return IIMdata
     */
    private IIMdata dispatchMsg(MsgData msgData, int msgType) {
        IIMdata iimData;
        // Lookup order is typeHandlers, then legacyParsers, then defaultParser; the first table
        // that holds the type decides.
        IMDataParser parser = typeHandlers.get(msgType);
        if (parser != null) {
            iimData = parser.parseMsg(msgData);
        } else {
            MsgParser legacyParser = legacyParsers.get(msgType);
            if (legacyParser != null) {
                // MsgParser.parse returns a MessageBuilder, which is used here as the IIMdata
                // result; a null return passes straight through to applyMsgExtras.
                iimData = legacyParser.parse(msgData);
            } else {
                iimData = defaultParser.parse(msgData);
            }
        }
        // Extras are applied to the result of whichever parser ran, including the
        // unsupported-message fallback.
        return applyMsgExtras(iimData, msgData);
    }
    private void registerParser(int type, MsgParser parser) {
        // Null parsers are ignored and leave the table unchanged.
        if (parser == null) {
            return;
        }

        // The first registration for a type wins; a later call with the same type is dropped
        // rather than replacing the stored parser.
        if (legacyParsers.get(type) == null) {
            legacyParsers.put(type, parser);
        }
    }

    /**
     * 处理部分状况下消息中的额外字段
     *
     * @param data    解析结果
     * @param msgData 原始消息
     */
    private IIMdata applyMsgExtras(IIMdata data, MsgData msgData) {
        // A null parse result is returned unchanged.
        if (data != null) {
            // The first element of the pair returned by parseMsgJson is taken as the JSON body; it
            // may be null, which skips the source and ttl steps below.
            JSONObject object = (JSONObject) ImMsgUtils.parseMsgJson(msgData.getMsg()).first;
            // Without a DB bean there is nowhere to store the extras, so even the uuid is not
            // copied in this case.
            if (data.getMessageDBBean() == null) {
                return data;
            }
            if (object != null) {
                // source is written only when the key exists, so a value the parser already set is
                // kept otherwise.
                if (object.has("source")) {
                    data.getMessageDBBean().setSource(object.optInt("source"));
                }
                // ttl is written whenever the JSON parsed, defaulting to 0 when the key is absent,
                // so it overrides any ttl the parser set. For example, ttl 60 is stored and
                // schedules a check 90000 ms later, while ttl 0 or a negative value is stored but
                // schedules nothing.
                int sec = object.optInt("ttl", 0);
                data.getMessageDBBean().setTtl(sec);
                if (sec > 0) {
                    scheduleExpiredTask(sec);
                }
            }
            // The uuid comes from the raw message whenever a DB bean exists, even if the JSON body
            // could not be parsed.
            data.getMessageDBBean().setUuid(msgData.getUuid());
        }
        return data;
    }

    /**
     * Each call posts its own main-thread task that uses a new ExpiredMsgFilter. Nothing cancels
     * or merges earlier tasks, so every message with a positive ttl adds one check. The delay is
     * in milliseconds: ttl 10 gives (10 + 30) * 1000 = 40000.
     */
    private void scheduleExpiredTask(int sec) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "checkExpiredTask ttl %d s", sec);
        }
        // ttl 到期后再延迟 30 秒检查过期消息
        YYTaskExecutor.postToMainThread(() -> new ExpiredMsgFilter().checkExpired(), (sec + 30) * 1000);
    }
}
