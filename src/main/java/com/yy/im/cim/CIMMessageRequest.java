/*
 * Wraps the HMR roaming service to fetch and delete channel messages, and converts HMR push
 * content into the channel's own type. fetchHistory first settles the anchor. On a YYTaskExecutor
 * task it hashes the channel id with CRC32. If HMR is Opened it calls fetchRoamingHistory at once;
 * otherwise it parks the request in the static stateListener until HMR reaches Opened.
 * fetchRoamingHistory builds the AppSession and fetch parameters and hands the reply to a
 * HistoryCallbackHost, which may call fetchRoamingHistory again for cold data.
 */
package com.yy.im.cim;

import com.hummer.im.HMR;
import com.hummer.im.model.chat.Message;
import com.hummer.im.model.chat.PushContent;
import com.hummer.im.model.chat.roaming.RoamingFetchingParams;
import com.hummer.im.model.id.AppSession;
import com.hummer.im.model.id.User;
import com.hummer.im.service.RoamingService;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.channel.base.bean.CInterregion;
import com.yy.hiyo.channel.base.bean.ChannelPushContent;
import com.yy.hiyo.channel.base.service.IMsgService;
import com.yy.hiyo.channel.publicscreen.BaseImMsg;
import com.yy.hiyo.im.IMsgDeleteCallback;

import java.util.zip.CRC32;

public class CIMMessageRequest {

    /**
     * One shared listener for a request waiting on HMR to open. Only the most recent waiting
     * fetchHistory is kept, because a new one removes the previous listener before installing its
     * own.
     */
    private static HMR.StateListener stateListener;
 
    /**
     * beforeMsgAnchor may be null, in which case no anchor Message is passed on. listener is
     * reached through HistoryCallbackHost, never directly from this method.
     */
    public static void fetchHistory(final String channelId, final CInterregion interregion, IMsgService.MsgAnchor beforeMsgAnchor, final int limit,
                                    final boolean fromCold,final IMsgService.IGetMsgList listener) {
        Message temp;
        Message beforeMessage = null;
        if (beforeMsgAnchor != null) {
            // Only an anchor object that is an HMR Message is usable; any other anchor type is
            // dropped and the fetch runs with no anchor.
            if (beforeMsgAnchor.getAnchor() != null && beforeMsgAnchor.getAnchor() instanceof Message) {
                temp =  (Message)beforeMsgAnchor.getAnchor();
                // The anchor's own timestamp wins over the Message's. The Message object itself is
                // updated, so the caller's anchor Message carries the new value too.
                if ( temp.getTimestamp() != beforeMsgAnchor.getTimestamp()) {
                    temp.setTimestamp(beforeMsgAnchor.getTimestamp());
                }
                beforeMessage = temp;
            }
        }

        final Message beforeMsg = beforeMessage;
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The channel id is hashed with CRC32 over its bytes in the platform default
                // charset. The unsigned 32-bit checksum, held in a long, is the numeric id
                // AppSession takes. deleteMessage2 and CIMServer derive it the same way, so the
                // ids match.
                CRC32 crc = new CRC32();
                crc.update(channelId.getBytes());
                final long channelIdHash = crc.getValue();
                if (HMR.getState() == HMR.State.Opened) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("CIMMsgRequest", "HMR state opened");
                    }

                    fetchRoamingHistory(channelId, interregion, channelIdHash, beforeMsg, limit, fromCold, listener);
                } else {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info("CIMMsgRequest", "HMR state not opened, listener");
                    }
                    // Any earlier waiting listener is dropped first, so only one listener from
                    // this class is registered with HMR at a time.
                    if (stateListener != null) {
                        HMR.removeStateListener(stateListener);
                        stateListener = null;
                    }
                    stateListener = (prevState, currState) -> {
                        // Other state changes are ignored: the listener stays registered until a
                        // transition to Opened, then fetches and unregisters itself.
                        if (currState == HMR.State.Opened) {
                            fetchRoamingHistory(channelId, interregion, channelIdHash, beforeMsg, limit, fromCold, listener);
                            if (stateListener != null) {
                                HMR.removeStateListener(stateListener);
                                stateListener = null;
                            }
                        }
                    };
                    HMR.addStateListener(stateListener);
                }
            }
        });

    }

    /**
     * Package-visible so HistoryCallbackHost can reissue the same request with cold set to true
     * when the warm fetch comes back empty. Results and errors reach listener through the new
     * HistoryCallbackHost.
     */
    static void fetchRoamingHistory(final String channelId, final CInterregion interregion, final long channelIdHash, Message beforeMessage, int limit,
                                    boolean cold, IMsgService.IGetMsgList listener) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMMsgRequest", "getHistoryMsgList start HMR statu:%s, channelId:%s,channelIdInt:%s, state:%s, anmouse:%b, beforeTime:%d",
                    (HMR.getState() == HMR.State.Opened) ? "true" : "false", channelId, String.valueOf(channelIdHash), HMR.getState(),
                    HMR.getMe() != null ? HMR.getMe().isAnonymous() : "null",
                    beforeMessage != null ? beforeMessage.getTimestamp() : 0);
        }
        
        HistoryCallbackHost host = new HistoryCallbackHost(channelId, interregion, channelIdHash, beforeMessage, limit, listener);
        AppSession session = null;
        // Region is lowercased; a null interregion or a null region both yield an empty region
        // string.
        if (interregion != null) {
            String regionStr = "";
            if (interregion.region != null) {
                regionStr = interregion.region.toLowerCase();
            }
            session =  new AppSession(channelId, channelIdHash, regionStr);
        } else {
            session = new AppSession(channelId, channelIdHash, "");
        }
        RoamingFetchingParams roamer = new RoamingFetchingParams().setLimit(limit);
        // A null beforeMessage is passed through as the anchor unchanged.
        roamer.setAnchor(beforeMessage);
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("CIMMsgRequest", session.toString());
        }
        ((RoamingService) HMR.getService(RoamingService.class)).fetchHistoryMessages(session, roamer, cold, host);
    }

    /**
     * Builds a Message with only the uuid, sender and receiver set from msg and the channel.
     * Unlike fetchRoamingHistory, region is used as given and not lowercased. callback may be
     * null.
     */
    public static void deleteMessage2(final String channelId, final String region, final BaseImMsg msg, final IMsgDeleteCallback callback) {
        Message message = new Message();
        message.setUuid(msg.getMsgId());
        // The timestamp is the current time, not the original message's.
        message.setTimestamp(System.currentTimeMillis());
        message.setSender(new User(msg.getFrom()));
        CRC32 crc = new CRC32();
        crc.update(channelId.getBytes());
        long channelIdHash = crc.getValue();

        message.setReceiver(new AppSession(channelId, channelIdHash, region));
        HMR.getService(RoamingService.class).deleteMessage(message, new HMR.Completion() {
            @Override
            public void onSuccess() {
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info("CIMMsgRequest", "deleteMessage onSuccess");
                }
                if (callback != null) {
                    callback.onSuccess(channelId, region, msg);
                }
            }

            @Override
            public void onFailed(com.hummer.im.Error error) {
                MLog.debug("CIMMsgRequest", "deleteMessage onFailed code = " + error.code
                        + ", reason = " + error.desc);
                if (callback != null) {
                    // The HMR error is passed on as a java.lang.Error built from its description,
                    // since the unqualified Error here is not the HMR type.
                    callback.onError(channelId, region, msg, new Error(error != null ? error.desc : ""));
                }
            }
        });
    }

    /**
     * Returns null for null input; otherwise it copies the fields across, mapping the icon URL to
     * the avatar.
     */
    public static ChannelPushContent toChannelPushContent(PushContent hmrContent) {
        if (hmrContent != null) {
            ChannelPushContent channelPushContent = new ChannelPushContent();
            channelPushContent.setTitle(hmrContent.getTitle());
            channelPushContent.setPayload(hmrContent.getPayload());
            channelPushContent.setContent(hmrContent.getContent());
            channelPushContent.setAvatar(hmrContent.getIconUrl());
            // The payload bytes are also decoded into a String using the platform default charset.
            channelPushContent.setPayloadString(new String(hmrContent.getPayload()));
            return channelPushContent;
        }
      return null;
    }


    
}
