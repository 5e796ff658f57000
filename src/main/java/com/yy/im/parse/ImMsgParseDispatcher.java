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
import com.yy.im.parse.item.AcceptPkMsgParser;
import com.yy.im.parse.item.AgreeFriendMsgParser;
import com.yy.im.parse.item.BbsCommonNotifyMsgParser;
import com.yy.im.parse.item.BbsDigestPostNotifyMsgParser;
import com.yy.im.parse.item.BbsLikeMsgParser;
import com.yy.im.parse.item.BbsMsgParser;
import com.yy.im.parse.item.BbsNotifyMsgParser;
import com.yy.im.parse.item.BbsPostMsgParser;
import com.yy.im.parse.item.BbsShareMsgParser;
import com.yy.im.parse.item.BigEmojiMsgParser;
import com.yy.im.parse.item.CancelPkMsgParser;
import com.yy.im.parse.item.CertificationMsgParser;
import com.yy.im.parse.item.ChannelInviteMsgParser;
import com.yy.im.parse.item.ChannelMemberInviteMsgParser;
import com.yy.im.parse.item.ChannelNotifyMsgParser;
import com.yy.im.parse.item.ChannelSitdownNotifyMsgParser;
import com.yy.im.parse.item.ClickTextJumpImMsgParser;
import com.yy.im.parse.item.ContactsQuizOfficialWelcomeMsgParser;
import com.yy.im.parse.item.ContactsQuizRegisterNotifyMsgParser;
import com.yy.im.parse.item.CustomerServiceNotifyMsgParser;
import com.yy.im.parse.item.DefaultMsgParser;
import com.yy.im.parse.item.EmMsgParser;
import com.yy.im.parse.item.EmojiLikeMsgParser;
import com.yy.im.parse.item.FamilyRankMsgParser;
import com.yy.im.parse.item.FloatingMsgParser;
import com.yy.im.parse.item.FollowMsgParser;
import com.yy.im.parse.item.FriendGuideMsgParser;
import com.yy.im.parse.item.FriendMsgParser;
import com.yy.im.parse.item.FriendsJoinHagoMsgParser;
import com.yy.im.parse.item.GLikeMsgParser;
import com.yy.im.parse.item.GameChannelGuideTxtPicMsgParser;
import com.yy.im.parse.item.GameNotifyMsgParser;
import com.yy.im.parse.item.GamePublicMsgParser;
import com.yy.im.parse.item.GameTxtPicMsgParser;
import com.yy.im.parse.item.GuideBindFbContactMsgParser;
import com.yy.im.parse.item.ImImageIllegalNotifyMsgParser;
import com.yy.im.parse.item.ImJumpMsgParser;
import com.yy.im.parse.item.LikeMsgParser;
import com.yy.im.parse.item.MatchFriendMsgParser;
import com.yy.im.parse.item.NewFriendMsgParser;
import com.yy.im.parse.item.NewUserPathMsgParser;
import com.yy.im.parse.item.OfficialAccountMsgParser;
import com.yy.im.parse.item.OutOfLineMsgParser;
import com.yy.im.parse.item.PicMsgParser;
import com.yy.im.parse.item.PkInviteMsgParser;
import com.yy.im.parse.item.PkOverdueMsgParser;
import com.yy.im.parse.item.PostTagRemovedMsgParser;
import com.yy.im.parse.item.PushMsgParser;
import com.yy.im.parse.item.RadioPushMsgParser;
import com.yy.im.parse.item.RechargeGiftMsgParser;
import com.yy.im.parse.item.RechargeMsgParser;
import com.yy.im.parse.item.RechargeWarnMsgParser;
import com.yy.im.parse.item.RejectPkMsgParser;
import com.yy.im.parse.item.ReportMsgParser;
import com.yy.im.parse.item.RoomRedPacketMsgParser;
import com.yy.im.parse.item.ShareBigCardMsgParser;
import com.yy.im.parse.item.ShareSmallCardMsgParser;
import com.yy.im.parse.item.SocialTxtPicMsgParser;
import com.yy.im.parse.item.TagAdminMsgParser;
import com.yy.im.parse.item.TxtMsgParser;
import com.yy.im.parse.item.TxtPicMsgParser;
import com.yy.im.parse.item.Type1000MsgParser;
import com.yy.im.parse.item.Type1001MsgParser;
import com.yy.im.parse.item.Type1002MsgParser;
import com.yy.im.parse.item.Type1003MsgParser;
import com.yy.im.parse.item.Type1004MsgParser;
import com.yy.im.parse.item.VoiceChatInviteMsgParser;
import com.yy.im.parse.item.VoiceMsgParser;
import com.yy.im.parse.item.WinnerMsgParser;

import ikxd.msg.MsgInnerType;

import org.json.JSONObject;

/**
 * Maps a message inner type to the parser that turns it into IIMdata. Live messages and database
 * rows take separate paths.
 */
public class ImMsgParseDispatcher {
    private static String TAG = "ImMsgParseDispatch";

    /**
     * Checked before legacyParsers for live messages. For database rows it is the only table
     * consulted.
     */
    private final SparseArray<IMDataParser> typeHandlers = new SparseArray<>();
    private final SparseArray<MsgParser> legacyParsers = new SparseArray<>();
    /**
     * One instance, built in the constructor and shared by every parser that takes a callback.
     */
    private ImMsgCallback serviceCallback;
    private final DefaultMsgParser defaultParser;

    /**
     * Registration order matters only for duplicate type keys, because registerParser keeps the
     * first entry. Each type gets its own parser instance, even where two types use the same
     * parser class.
     */
    public ImMsgParseDispatcher(Context context) {
        serviceCallback = new MsgParseHandler(context);

        // Invite and independent game invite share a parser class but get separate instances.
        registerParser(MsgInnerType.kMsgInnerPK.getValue(), new PkInviteMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerIndependentGameInvite.getValue(), new PkInviteMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerAcceptPk.getValue(), new AcceptPkMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerCancelPk.getValue(), new CancelPkMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRejectPk.getValue(), new RejectPkMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerTxt.getValue(), new TxtMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPic.getValue(), new PicMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerTxtPic.getValue(), new TxtPicMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerLike.getValue(), new LikeMsgParser(serviceCallback));
        registerParser(1000, new Type1000MsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerAgreeFriend.getValue(), new AgreeFriendMsgParser(serviceCallback));
        // Some parsers are built without the callback, so they cannot reach it while parsing.
        registerParser(MsgInnerType.kMsgInnerMatchFriend.getValue(), new MatchFriendMsgParser());
        registerParser(MsgInnerType.kMsgInnerEmojiLike.getValue(), new EmojiLikeMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerReport.getValue(), new ReportMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerEm.getValue(), new EmMsgParser(serviceCallback));
        registerParser(1001, new Type1001MsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGLike.getValue(), new GLikeMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerNewFriend.getValue(), new NewFriendMsgParser(serviceCallback));
        registerParser(1002, new Type1002MsgParser());
        registerParser(MsgInnerType.kMsgInnerFriend.getValue(), new FriendMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerOutOfLine.getValue(), new OutOfLineMsgParser());
        registerParser(MsgInnerType.kMsgInnerGameTxtPic.getValue(), new GameTxtPicMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerIMJump.getValue(), new ImJumpMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerContactsQuizRegisterNotify.getValue(), new ContactsQuizRegisterNotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerContactsQuizOfficialWelcome.getValue(), new ContactsQuizOfficialWelcomeMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerVoiceChatInvite.getValue(), new VoiceChatInviteMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRoomRedPacket.getValue(), new RoomRedPacketMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPush.getValue(), new PushMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerCustomerServiceNotify.getValue(), new CustomerServiceNotifyMsgParser(serviceCallback));
        registerParser(1003, new Type1003MsgParser());
        registerParser(1004, new Type1004MsgParser());
        registerParser(MsgInnerType.kMsgInnerGameNotify.getValue(), new GameNotifyMsgParser());
        registerParser(MsgInnerType.kMsgInnerRechargeGift.getValue(), new RechargeGiftMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRechargeWarn.getValue(), new RechargeWarnMsgParser(serviceCallback));
        // The IM text-picture type reuses the plain text-picture parser class.
        registerParser(MsgInnerType.kMsgInnerIMTxtPic.getValue(), new TxtPicMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFloating.getValue(), new FloatingMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerWinner.getValue(), new WinnerMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerChannelInvite.getValue(), new ChannelInviteMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGamePublic.getValue(), new GamePublicMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGuideBindFBContact.getValue(), new GuideBindFbContactMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerClickTextJumpIM.getValue(), new ClickTextJumpImMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFriendGuide.getValue(), new FriendGuideMsgParser());
        registerParser(MsgInnerType.kMsgInnerVoice.getValue(), new VoiceMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBS.getValue(), new BbsMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSCommonNotify.getValue(), new BbsCommonNotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBigEmoji.getValue(), new BigEmojiMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerGameChannelGuideTxtPic.getValue(), new GameChannelGuideTxtPicMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerOfficialAccount.getValue(), new OfficialAccountMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerSocialTxtPic.getValue(), new SocialTxtPicMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerAnchorChannelSitdownNotify.getValue(), new ChannelSitdownNotifyMsgParser.Anchor(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFriendChannelSitdownNotify.getValue(), new ChannelSitdownNotifyMsgParser.Friend(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSNotify.getValue(), new BbsNotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerIMImageIllegalNotify.getValue(), new ImImageIllegalNotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerChannelNotify.getValue(), new ChannelNotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRadioPush.getValue(), new RadioPushMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerShareBigCard.getValue(), new ShareBigCardMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsginnerShareSmallCard.getValue(), new ShareSmallCardMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSPost.getValue(), new BbsPostMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSDigestPostNotify.getValue(), new BbsDigestPostNotifyMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPKOverdue.getValue(), new PkOverdueMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerRecharge.getValue(), new RechargeMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerNewUserPath.getValue(), new NewUserPathMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFollow.getValue(), new FollowMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerCertification.getValue(), new CertificationMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerChannelMemberInivte.getValue(), new ChannelMemberInviteMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerPostTagRemoved.getValue(), new PostTagRemovedMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerTagAdmin.getValue(), new TagAdminMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBbsShare.getValue(), new BbsShareMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerFriendsJoinHago.getValue(), new FriendsJoinHagoMsgParser(serviceCallback));
        registerParser(MsgInnerType.KMsgInnerFamilyRank.getValue(), new FamilyRankMsgParser(serviceCallback));
        registerParser(MsgInnerType.kMsgInnerBBSLike.getValue(), new BbsLikeMsgParser());
        // Fallback for any live message type with no registered parser, so dispatchMsg always has
        // a parser to call.
        defaultParser = new DefaultMsgParser();
    }


    /**
     * 解析普通消息
     *
     * @param msgData obj
     * @return IIMData
     */
    public synchronized IIMdata parseMsg(MsgData msgData) {
        // A null message yields null rather than a throw.
        if (msgData == null) return null;
        // The inner type is narrowed to int to match the SparseArray keys.
        int msgType = (int) msgData.getMsgInnertype();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "parseMsg sessionId:%s，msgInnertype:%d", msgData.getSessionId(), msgType);
        }
        IIMdata iimData = null;
        // Release builds log parser exceptions and return null. Debuggable builds let them
        // propagate so failures surface during development.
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
        // The stored type is used as is. It is never re-derived from the message body.
        int msgType = msgDBBean.getMsgType();
        IIMdata iimData = null;
        // Release builds log and return null on exceptions. Debuggable builds let them propagate.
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
        IMDataParser parser = typeHandlers.get(msgType);
        IIMdata iimData;
        if (parser != null) {
            return parser.fromDbBean(msgData);
        } else {
            // With no handler for the type, the row is wrapped as a plain chat message instead of
            // failing.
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
        IMDataParser parser = typeHandlers.get(msgType);
        if (parser != null) {
            iimData = parser.parseMsg(msgData);
        } else {
            MsgParser legacyParser = legacyParsers.get(msgType);
            if (legacyParser != null) {
                // A legacy parser returns a MessageBuilder, which is used directly as the IIMdata
                // result.
                iimData = legacyParser.parse(msgData);
            } else {
                iimData = defaultParser.parse(msgData);
            }
        }
        return applyMsgExtras(iimData, msgData);
    }
    /**
     * Null parsers are ignored. A type already registered keeps its first parser, and later
     * duplicates are silently dropped.
     */
    private void registerParser(int type, MsgParser parser) {
        if (parser == null) {
            return;
        }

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
        if (data != null) {
            // The body is parsed again here, separately from the type parser.
            JSONObject object = (JSONObject) ImMsgUtils.parseMsgJson(msgData.getMsg()).first;
            // Without a bean there is nowhere to store the extras, so even the uuid is skipped.
            if (data.getMessageDBBean() == null) {
                return data;
            }
            if (object != null) {
                // Source is written only when the key is present, so a value set by the parser
                // survives otherwise.
                if (object.has("source")) {
                    data.getMessageDBBean().setSource(object.optInt("source"));
                }
                // Missing ttl becomes 0, and 0 still overwrites whatever ttl the parser set.
                int sec = object.optInt("ttl", 0);
                data.getMessageDBBean().setTtl(sec);
                // Only a positive ttl schedules an expiry check. Each such message posts its own
                // task.
                if (sec > 0) {
                    scheduleExpiredTask(sec);
                }
            }
            // Uuid is set even when the body did not parse as JSON.
            data.getMessageDBBean().setUuid(msgData.getUuid());
        }
        return data;
    }

    /**
     * Delay example: ttl 60 gives (60 + 30) * 1000 = 90000 ms. A fresh ExpiredMsgFilter runs on
     * the main thread each time.
     */
    private void scheduleExpiredTask(int sec) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "checkExpiredTask ttl %d s", sec);
        }
        // ttl 到期后再延迟 30 秒检查过期消息
        YYTaskExecutor.postToMainThread(() -> new ExpiredMsgFilter().checkExpired(), (sec + 30) * 1000);
    }
}
