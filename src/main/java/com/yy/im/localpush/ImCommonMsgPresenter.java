/*
 * Turns entries of the IM_COMMON_PUSH unified config into local IM messages and posts them as
 * notifications. judgeNeedSendCommonMsg runs once per instance and hands each non-null entry to
 * filterSendCommonMsg. That method checks the account's register time and the entry's required
 * fields, then asks ABTestManager for the entry's AB key. When the returned action matches and one
 * of the entry's conditions matches on register day, today's open count and age, the listener
 * posts sendCommonMsg to the main thread. sendCommonMsg chooses the jump url, builds a type 47
 * message for game jumps or type 48 otherwise, and posts it with notifIdThirtyThird.
 */
package com.yy.im.localpush;

import android.net.Uri;

import com.yy.appbase.abtest.ABTestManager;
import com.yy.appbase.abtest.IGetABTestCallback;
import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.kvo.UserInfoKS;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.module.UserInfoModule;
import com.yy.appbase.service.IYYUriService;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.appbase.unifyconfig.BssCode;
import com.yy.appbase.unifyconfig.UnifyConfig;
import com.yy.appbase.unifyconfig.config.ImCommonPushConfig;
import com.yy.appbase.yyuri.YYUriCode;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.DateUtils;
import com.yy.base.utils.FP;
import com.yy.base.utils.StringUtils;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.Utils;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.ImNotifyConst;
import com.yy.im.listener.PushConfigListener;

import java.util.Random;

import org.json.JSONObject;

public class ImCommonMsgPresenter {
    private final String TAG = "ImCommonMsgPresenter";
    /**
     * The flag is set before any checks, so a second call does nothing even if the first call
     * found no config.
     */
    private boolean hasSent = false;

    public void judgeNeedSendCommonMsg() {
        if (hasSent) {
            return;
        }
        hasSent = true;

        ImCommonPushConfig config = (ImCommonPushConfig)UnifyConfig.INSTANCE.getConfigData(BssCode.IM_COMMON_PUSH);
        if (config == null || FP.empty(config.getCommonPushContentList())) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "judgeNeedSendCommonMsg config is empty!!!", new Object[0]);
            }
            return;
        }
        for (int i = 0; i < config.getCommonPushContentList().size(); i++) {
            final ImCommonPushConfig.ImCommonPushContent content = config.getCommonPushContentList().get(i);
            if (content == null) {
                continue;
            }
            // Each entry is filtered on its own, so several entries can each produce a message.
            filterSendCommonMsg(content, new PushConfigListener() {
                @Override
                public void onPushContent(final ImCommonPushConfig.ImCommonPushContent content) {
                    if (content == null) {
                        return;
                    }
                    // Posting keeps message building and the notification on the main thread,
                    // whatever thread the AB callback arrives on. This is the only call, and it
                    // passes false for reverse5.
                    YYTaskExecutor.postToMainThread(() -> sendCommonMsg(content, false));
                }
            });
        }

    }

    private void sendCommonMsg(final ImCommonPushConfig.ImCommonPushContent content, boolean reverse5) {

        String pushUrl = content.jumpUrl;

        // 配置了placeHolders时随机选一个填入jumpUrlWithPlaceHolder
        if (!FP.empty(content.jumpUrlWithPlaceHolder) && !FP.empty(content.placeHolders)) {
            // nextInt(size) picks an index from 0 to size - 1, so with three placeholders each one
            // is chosen about a third of the time. The chosen value is formatted into
            // jumpUrlWithPlaceHolder, and the result replaces jumpUrl only if it is non-empty.
            String random = content.placeHolders.get(new Random().nextInt(content.placeHolders.size()));
            String finalUrl = StringUtils.formatWitUSLocal(content.jumpUrlWithPlaceHolder, random);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "placeUrl:%s, random:%s, result:%s", content.jumpUrlWithPlaceHolder, random, finalUrl);
            }
            if (StringUtils.isNotEmpty(finalUrl)) {
                pushUrl = finalUrl;
            }
        }

        int matchCode  = ((IYYUriService) ServiceManagerProxy.getServiceManager().getService(IYYUriService.class)).matchCode(pushUrl);
        // The session id starts from s_10_ plus the current uid, which matches the uid(10L) sender
        // set on both message kinds.
        String sessionId = "s_10_" + AccountUtil.getUid();
        //出来一个特殊的消息
        MessageBuilder builder = MessageBuilder.newInstance();
        if (matchCode == YYUriCode.jumpGame) {
            String gameId = getGameId(pushUrl);
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "judgeAndSendCommonMsg get gameId: %s", gameId);
            }
            // A game jump without a gameId query parameter sends nothing.
            if (FP.empty(gameId)) {
                return;
            }

            sessionId = Utils.appendGameSessionId(sessionId, gameId);
            builder.content(content.text)
                    .clientSendTime(System.currentTimeMillis())
                    .sendTime(System.currentTimeMillis())
                    .sendByMe(false)
                    .msgId(System.currentTimeMillis())
                    .sessionId(sessionId)
                    .fromType(1)
                    .imageUrl(content.imageUrl)
                    .msgType(47)
                    .uid(10L)
                    .reverse1(gameId)
                    .reserve2(content.title).reserve5("false").
                          reserve3(String.valueOf(content.id)).
                          reserve4(String.valueOf(content.notify));
        } else {
            // This session is keyed on the configured jumpUrl, not on pushUrl, so different
            // placeholder choices for one entry land in the same session.
            sessionId = Utils.appendGameSessionId(sessionId, content.jumpUrl);
            builder.content(content.text)
                    .clientSendTime(System.currentTimeMillis())
                    .sendTime(System.currentTimeMillis())
                    .sendByMe(false)
                    .msgId(System.currentTimeMillis())
                    .imageUrl(content.imageUrl)
                    .sessionId(sessionId)
                    .msgType(48)
                    .uid(10L)
                    .reverse1(pushUrl)
                    .reserve2(content.title).reserve3(String.valueOf(content.id)).
                          reserve4(String.valueOf(content.notify));
        }

        // This is applied after both branches, so game and non-game messages carry the same flag,
        // taken from the caller.
        builder.reverse5(reverse5? "true":"false");

        // 发出通知
        ImMessageDBBean bean = builder.builder();
        NotificationCenter.getGlobalInstance().notify(Notification
                .obtain(ImNotifyConst.ChatNotificationDef.notifIdThirtyThird, bean));

    }

    private String getGameId(String content) {
        // Returns null when the url has no gameId parameter, and the caller treats that as empty.
        return Uri.parse(content).getQueryParameter("gameId");
    }

    private void filterSendCommonMsg(final ImCommonPushConfig.ImCommonPushContent config, final PushConfigListener listener) {
        //注册时间
        final long registerTime = AccountUtil.getRegisterTime();
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info(TAG, "filterSendCommonMsg registerTime: %s", registerTime);
        }
        // Without a positive register time the register-day check can't be made, so the entry is
        // dropped before the AB lookup.
        if (registerTime <= 0) {
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "filterSendCommonMsg registerTime is empty!!!!!");
            }
            return;
        }
        //因为这里有可能添加placeHolder配置，没有jumpUrl
        if (config == null
            || (FP.empty(config.jumpUrl) && FP.empty(config.jumpUrlWithPlaceHolder) && FP.empty(config.placeHolders))
            || FP.empty(config.mConditionList)
            || FP.empty(config.mABKey)
            || FP.empty(config.mABValue)
        ) {
            // An entry is dropped unless it has some target (jumpUrl, the placeholder url or the
            // placeholder list), at least one condition, and both an AB key and an AB value.
            return;
        }

        //判断abtest
        ABTestManager.getInstance().getABTestValueByKey(config.mABKey, new IGetABTestCallback() {
            @Override
            public void onCallback(JSONObject json, int error) {
                if (json == null || error != 0) {
                    MLog.error(TAG, "ABTestManager.getInstance().getABTestValueByKey, json ==null");
                    return;
                }

                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "filterSendCommonMsg getABTestValueByKey" +
                        " jumpUrl: %s  json: %s  error: %s  ABValue: %s",
                        config.jumpUrl, json.toString(), error, config.mABValue);
                }

                //检查ab别名是否ok
                if (!StringUtils.equalsIgnoreCase(json.optString("action"), config.mABValue)) {
                    // The entry is dropped unless the action field equals mABValue, ignoring case.
                    return;
                }

                //检查用户的年龄
                int currUserAge = 0;
                // Age stays 0 when the user module or the cached user is missing, and
                // matchAgeRange treats 0 as no age limit.
                if (KvoModuleManager.getModule(UserInfoModule.class) != null) {
                    UserInfoKS user = ((UserInfoModule) KvoModuleManager.getModule(UserInfoModule.class)).getUserInfo(AccountUtil.getUid(), null);
                    if (user != null) {
                        currUserAge = DateUtils.getAge(user.birthday);
                    }
                }

                //启动次数
                int todayOpenTimes = RuntimeContext.getTodayOpenTimes();
                if (MLog.isLogLevelBlowInfo()) {
                    MLog.info(TAG, "todayOpenTimes: %s, currUserAge: %d", todayOpenTimes, currUserAge);
                }


                // The conditions are alternatives. The first one that passes all three checks
                // fires the listener once, and then the loop stops.
                for(int i = 0; i < config.mConditionList.size(); i++) {
                    ImCommonPushConfig.ImCommonPushCondition condition = config.mConditionList.get(i);
                    if (condition == null) {
                        continue;
                    }
                    //命中注册时间
                    if (!matchRegisterDay(registerTime, condition.registerDay)) {
                         continue;
                    }

                    //命中启动次数
                    if (!matchOpenCount(todayOpenTimes, condition.openAppCount)) {
                        continue;
                    }

                    //命中年龄范围
                    if (!matchAgeRange(currUserAge, condition.ageRange)) {
                        continue;
                    }

                    if (listener != null) {
                        listener.onPushContent(config);
                    }
                    break;

                }
            }
        });
    }

    //0：不限制
    //1：注册当天
    //2：注册第二天
    //3：注册第三天
    private boolean matchRegisterDay(long registerTime, int registerDay) {
        // registerDay 1 means the register day itself, 2 means the next day, and so on. 0 matches
        // any day.
        if (registerDay == 0) {
            return true;
        }
        long dayMs = 86400000L;
        // Integer division by 86,400,000 gives day numbers counted from the epoch in UTC, not the
        // device's local day. For example, if the account registered on day 19000 and it is now
        // day 19001, the difference of 1 matches registerDay 2.
        long dayOfRegister = registerTime / dayMs;
        long dayToday = System.currentTimeMillis() / dayMs;
        MLog.debug(TAG, "matchRegisterDay %s  %s", dayOfRegister, dayToday);
        if (dayToday - dayOfRegister == registerDay - 1) {
            return true;
        }
        return false;
    }

    private boolean matchOpenCount(int todayOpenCount, int countPre) {
        // 0 means no limit. Otherwise the count must match exactly, so countPre 3 matches only
        // when todayOpenTimes is 3, not 4.
        if (countPre == 0) {
            return true;
        }
        return todayOpenCount == countPre;
    }

    private boolean matchAgeRange(int currUserAge, int[] ageRange) {
        // An unknown age (0), or a range with fewer than two values, always passes.
        if (currUserAge == 0 || ageRange == null || ageRange.length < 2) {
            return true;
        }
        // Both bounds are inclusive, and any elements after the second are ignored. With [18, 25],
        // ages 18 and 25 pass and 26 fails.
        return currUserAge >= ageRange[0] && currUserAge <= ageRange[1];
    }
}
