/*
 * Parses an incoming game-invite IM message and decides whether to surface it, answer that the
 * game is unavailable or incompatible, or drop it. parse reads the top-level and inner JSON and
 * ignores invites that are 30 seconds or more old by server time. It then looks up the game
 * locally: an unknown game or a different major version leads to a reply sent on a background
 * task. A compatible invite runs one shared delivery task, which for gold games waits on a coin
 * check. A test_type of 1 also registers a lifecycle listener that unregisters itself on the first
 * game preload, and every path of parse returns an empty MessageBuilder.
 */
package com.yy.im.parse.item;

import android.os.Message;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.yy.appbase.callback.ICommonCallback;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.im.GameMessageModel;
import com.yy.appbase.service.IUserInfoService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.StringUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.game.base.bean.CheckGoinConifg;
import com.yy.hiyo.game.base.bean.GameInfo;
import com.yy.hiyo.game.service.IGameCenterService;
import com.yy.hiyo.game.service.IGameInfoService;
import com.yy.hiyo.game.service.IGameInviteService;
import com.yy.hiyo.game.service.bean.GamePlayContext;
import com.yy.hiyo.game.service.protocol.GameLifeWrapper;
import com.yy.hiyo.im.ImDataFactory;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.ImService;
import com.yy.hiyo.im.base.ImMsgReqParam;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.compress.ServerTimeUtil;
import com.yy.im.messagedefs.ChatNotificationDef;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;

import ikxd.msg.MsgInnerType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:游戏邀请消息 </p>
 *
 */
public class GameInviteHandler extends MsgParser {
    /**
     * Supplies the service manager and the callbacks (onMsgReceived, onGroupUpdate,
     * onSyncRequired) used by parse, scheduleExpiryCheck and the lifecycle listener.
     */
    ImMsgCallback imContext;

    public GameInviteHandler(ImMsgCallback context) {
        imContext = context;
    }

    @Nullable
    @Override
    public MessageBuilder parse(MsgData msgData) {
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "接收到邀请");
        }
        // pair.first is the top-level object, read here only for "source"; pair.second is the
        // inner invite payload from which the model is built.
        Pair<JSONObject, JSONObject> pair = ImMsgUtils.parseMsgJson(msgData.getMsg());
        JSONObject topJo = pair.first;
        JSONObject jo = pair.second;
        GameMessageModel model;

        long receiveTime = ServerTimeUtil.getServerTime();
        // The payload's inviteTime is preferred; a missing, zero or negative value falls back to
        // the message's own send time.
        long sendTime = jo.optLong("inviteTime");//邀请的时间
        if (sendTime <= 0) {
            sendTime = msgData.getSendTime();
        }

        if (jo != null && jo.has("test_type")) {
            int testType = jo.optInt("test_type");
            if (testType == 1) {
                // This runs before the freshness check below, so a test invite is handed to the
                // expiry handling even when it is later dropped as stale.
                scheduleExpiryCheck(sendTime, msgData.getFromUid());
            }
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(parserName, "test_type = %d", testType);
            }
        }

        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(parserName, "接收到邀请的服务端时间:" + sendTime + ", 客户端的时间:" + receiveTime);
        }

        // Freshness window: with receiveTime 100000 and sendTime 75000 the gap is 25000 ms, under
        // 30000, so the invite is processed; a 31000 ms gap falls through to the empty return with
        // no notification.
        if (jo != null && receiveTime - sendTime < 30 * 1000) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(parserName, "是有效游戏邀请");
            }
            model = ImMsgUtils.initGameMessageModel(jo, 0, sendTime);
            model.setSource(topJo.optInt("source"));

            // Without the game info service nothing is replied or notified and the empty builder
            // is returned.
            if (imContext.getServiceManager().getService(IGameInfoService.class) != null) {
                IGameInfoService iGameInfoService = (IGameInfoService) imContext.getServiceManager().getService(IGameInfoService.class);
                GameInfo gameInfo = iGameInfoService.getGameInfoByGid(model.getGameId());

                // The game is unknown locally, so the sender is told the invite is invalid; the
                // reply is sent only when the sender's user info is returned, and the send runs
                // off the parsing thread.
                if (gameInfo == null) {
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(parserName, "Dont have gameId=%s", model.getGameId());
                    }

                    IUserInfoService userInfoService = (IUserInfoService) imContext.getServiceManager().getService(IUserInfoService.class);
                    UserInfoBean userInfo = userInfoService.getUserInfo(model.getFromUserId(), null);
                    if (userInfo != null) {
                        //发送模块无效回包的消息
                        YYTaskExecutor.execute(() -> {
                            ImMsgReqParam imMsgReqParam = ImDataFactory.INSTANCE.sendGameInvalidMsg(userInfo.getUid(), model.getGameId(), model.getGameName(), model.getPkId());
                            ((ImService) ServiceManagerProxy.getServiceManager().getService(ImService.class)).getSendService().sendOldIMHttpMsg(imMsgReqParam, null);
                        });
                    }

                    return MessageBuilder.newInstance();
                }

                // Only major versions are compared: a local "20103" and a remote 20511 both give 2
                // and match, while a remote 30000 gives 3 and does not.
                int needVersion = parseMajorVersion(gameInfo.getModulerVer());
                int hasVersion = parseMajorVersion(String.valueOf(model.getGameVersion()));

                // A remote version of 0 skips the comparison, so such invites are treated as
                // compatible.
                if (model.getGameVersion() != 0 && needVersion != hasVersion) {
                    /**
                     * 收到的是不兼容的模块
                     */
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(parserName, "收到不兼容版本的游戏:%s，自己的版本:%s, 对方的版本:%s",
                                gameInfo.getGname(), String.valueOf(needVersion), String.valueOf(hasVersion));
                    }
                    // The invite service records the incompatible invite and a reply carrying the
                    // local module version goes back to the sender; without that service neither
                    // happens.
                    if (imContext.getServiceManager().getService(IGameInviteService.class) != null) {
                        IGameInviteService iGameInviteService = (IGameInviteService) imContext.getServiceManager().getService(IGameInviteService.class);
                        iGameInviteService.receiveIncompatibleMsg();

                        //发送模块不兼容的消息
                        YYTaskExecutor.execute(() -> {
                            ImMsgReqParam imMsgReqParam = ImDataFactory.INSTANCE.sendGameIncompatibleMsg(msgData.getFromUid(),
                                    gameInfo.getGid(), gameInfo.getGname(), model.getPkId(), gameInfo.getModulerVer());
                            ((ImService) imContext.getServiceManager().getService(ImService.class)).getSendService().sendOldIMHttpMsg(imMsgReqParam, null);
                        });
                    }
                } else {

                    boolean isGoldGameType = model.isGoldGame();
                    // Shared delivery step, run directly for ordinary games or from the coin-check
                    // callback for gold games, so a gold invite is surfaced only after the balance
                    // check passes.
                    final Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            /**
                             * 收到的是兼容版本的
                             */
                            if (model.getGameTimeLimitType() == 1
                                    || model.getGameTimeLimitType() == 2) {
                                dispatchInviteMessage(msgData);
                            }

                            if (MLog.isLogLevelBlowInfo()) {
                                MLog.info(parserName, "通知到上层");
                            }
                            imContext.onMsgReceived(msgData, "2", false);
                            // Posted to the main thread, so this dispatcher message can arrive
                            // after onMsgReceived and the invite service call below have already
                            // run.
                            YYTaskExecutor.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    //发送游戏邀请事件
                                    Message msg = Message.obtain();
                                    msg.what = BaseMsgDef.NOTIFY_RECEIVE_PK;
                                    msg.obj = model;
                                    MsgDispatcher.getInstance().sendMessage(msg);
                                }
                            });
                            if (model.getGameTimeLimitType() == 1
                                    || model.getGameTimeLimitType() == 2) {
                                if (imContext.getServiceManager().getService(IGameInviteService.class) != null) {
                                    IGameInviteService iGameInviteService = (IGameInviteService) imContext.getServiceManager().getService(IGameInviteService.class);
                                    iGameInviteService.receiveGameInviteMsg(model, 2);
                                }
                            }
                        }
                    };

                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(parserName, "on receive game invite msg,isGoldGame:%b", isGoldGameType);
                    }
                    if (isGoldGameType) {
                        // The check carries the callback, the game info and the argument 3;
                        // delivery happens only when the returned data has status 1, while null
                        // data, any other status or onFail drop the invite with just a log line.
                        MsgDispatcher.getInstance().sendMessage(BaseMsgDef.MSG_CHECK_SELF_COIN_ENOUGH, -1, -1,
                                new CheckGoinConifg(new ICommonCallback<CheckGoinConifg>() {
                                    public void onCoinChecked(CheckGoinConifg data, Object... userParams) {
                                        if (data != null && data.status == 1) {
                                            task.run();
                                        }
                                        if (MLog.isLogLevelBlowInfo()) {
                                            MLog.info(parserName, "check self coin finish,data:%s", data);
                                        }
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorReason, Object... userParams) {
                                        if (MLog.isLogLevelBlowInfo()) {
                                            MLog.info(parserName, "check self coin fail,code:%d, msg:%s", errorCode, errorReason);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(CheckGoinConifg checkGoinConifg, Object[] args) {
                                        // Routes success through onCoinChecked so both entry
                                        // points share the same status check.
                                        onCoinChecked(checkGoinConifg, args);
                                    }
                                },
                                        gameInfo, 3));
                    } else {
                        task.run();
                    }
                }

            }
        }

        return MessageBuilder.newInstance();
    }

    /**
     * Measures the invite's age by the local clock and tells the callback whether it has expired
     * plus a delay: an age of 10000 ms is not expired and gives 30000 - 10000 + 5000 = 25000 ms,
     * while 40000 ms is expired with a delay of 30000. It then registers the lifecycle listener.
     */
    private void scheduleExpiryCheck(long sendTime, long senderUid) {
        long now = System.currentTimeMillis();
        long durationMs = now - sendTime;
        // A negative age means the send time is ahead of this device's clock; neither the callback
        // nor the listener registration happens.
        if (durationMs < 0) {
            // server time > client time
            return;
        }
        long delay = durationMs > 30000 ? 30000 : (30000 - durationMs + 5000);
        imContext.onGroupUpdate(senderUid, durationMs > 30000, delay);
        IGameCenterService proxyService = (IGameCenterService) imContext.getServiceManager().getService(IGameCenterService.class);
        if (proxyService != null) {
            proxyService.registerGameLifecycle(gameLifecycleListener);
        }
    }

    /**
     * Integer division by 10000 keeps the leading part, so "20103" gives 2; values below 10000
     * give 0, and null, empty or non-numeric text is caught and also gives 0.
     */
    private int parseMajorVersion(String version) {
        int mainW = 0;
        try {
            int va = Integer.parseInt(version);
            mainW = va / 10000;
        } catch (Exception e) {
        }

        return mainW;
    }


    /**
     * Rebuilds the model from the message's "payload" string and posts it to the main thread as a
     * single-chat notification through NotificationCenter.
     */
    final void dispatchInviteMessage(MsgData msgData) {
        try {
            if (null == msgData) return;
            // Malformed message or payload JSON ends in the catch below and is only logged.
            JSONObject payload = JsonParser.obtainJSONObject(msgData.getMsg());
            String payloadJson = payload.optString("payload");
            JSONObject payloadObj = JsonParser.obtainJSONObject(payloadJson);
            GameMessageModel model = null;
            long msgInnerType = msgData.getMsgInnertype();
            // Only the PK and independent-game invite inner types are handled; any other type
            // returns without notifying.
            if (msgInnerType == MsgInnerType.kMsgInnerPK.getValue() || msgInnerType == MsgInnerType.kMsgInnerIndependentGameInvite.getValue()) {
                //kMsgInnerPK
                model = ImMsgUtils.initGameMessageModel(payloadObj, 0);
            } else {
                return;
            }

            // Invites that carry a nonzero shadow uid are skipped with a debug log.
            if (model.getShadowUid() != 0) {
                MLog.debug(parserName, "getGameInviteMsgAndNotify ignore, has shadowUid: %d, ai: %d", model.getShadowUid(), model.getFromUserId());
                return;
            }
            // The record reuses the message send time as both client and server time and parses
            // the seq into the message id.
            final ImMessageDBBean dbBean = MessageBuilder.newInstance()
                    .clientSendTime(msgData.getSendTime())
                    .sendTime(msgData.getSendTime())
                    .sendByMe(false).msgId(StringUtils.parseLong(msgData.getSeq()))
                    .sessionId(msgData.getSessionId())
                    .contentType(6)
                    .uid(msgData.getFromUid())
                    .extObj(model)
                    .builder();

            // notify invite message
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getGlobalInstance()
                            .notify(Notification.obtain(ChatNotificationDef.IM_RECEIVE_SINGLE_MESSAGE, dbBean));
                }
            });

        } catch (JSONException e) {
            MLog.error(parserName, e);
        }
    }

    /**
     * A single listener instance shared by all test invites: on the first game preload it asks the
     * callback to sync and unregisters itself, so later preloads do nothing until another test
     * invite registers it again.
     */
    private GameLifeWrapper gameLifecycleListener = new GameLifeWrapper() {
        @Override
        public void onPreloadGame(GamePlayContext context) {
            super.onPreloadGame(context);
            imContext.onSyncRequired();
            IGameCenterService proxyService = (IGameCenterService) imContext.getServiceManager().getService(IGameCenterService.class);
            if (proxyService != null) {
                proxyService.unRegisterGameLifecycle(this);
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(parserName, "unRegisterGameLifecycle");
                }
            }
        }

    };
}
