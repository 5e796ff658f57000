/*
 * Singleton holding per-chat state for two features. Out-of-line notices arrive through
 * onReceiveOutOfLine, are parsed, cached by seq in memory and in the database box, and pushed to a
 * listener on the main thread; later queries match chat messages to cached beans by message id,
 * while a per-target, per-day action record in shared preferences suppresses them. Reporting
 * gathers the target's recent texts and sends them through a controller with a reply messenger.
 * For the warning prompts, updateUserInfo and initIsTodayDate set the pair's key and daily flags,
 * then isRepeatSensitiveShow and isSensitiveShow count qualifying messages and return true once a
 * count reaches its limit, persisting today's date and a shown flag.
 */
package com.yy.im.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.yy.appbase.account.AccountUtil;
import com.yy.appbase.core.DefaultController;
import com.yy.appbase.data.ImMessageDBBean;
import com.yy.appbase.data.MyBox;
import com.yy.appbase.data.OutOfLineBean;
import com.yy.appbase.data.UserInfoBean;
import com.yy.appbase.service.ServiceManagerProxy;
import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.DateUtils;
import com.yy.base.utils.FP;
import com.yy.base.utils.SettingFlags;
import com.yy.base.utils.SharedPreferencesUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.ReportMsgDef;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.IIMdata;
import com.yy.hiyo.relation.base.IRelationService;
import com.yy.hiyo.relation.base.data.Relation;
import com.yy.im.module.room.callback.OutOfLineCallback;
import com.yy.yylite.commonbase.hiido.HiidoEvent;
import com.yy.yylite.commonbase.hiido.HiidoStatis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public enum ImOufOfLineManager {

    INSTANCE;

    private static final String SHARE_PRE_NAME = "im_out_of_line";
    private static final String KEY_CLICK_AT = "CLICK_AT";

    private static final String DATE = "date";
    private static final String REPEAT_NUM_SHOW = "repeatNumShow";
    private static final String SENSITIVE_NUM_SHOW = "sensitiveNumShow";
    /**
     * Upper bound on target messages gathered by onReportOutOfLine.
     */
    private static final int REPORT_MSG_SIZE = 30;

    /**
     * Persistent store for beans; when null, the map is the only copy.
     */
    private MyBox<OutOfLineBean> mDbBox;
    //用户进入聊天室前后
    private boolean isInRoom = false;

    /**
     * Cached beans keyed by seq string, the same decimal form as a chat message id; null until
     * setDbBox runs, so lookups return false or null before then.
     */
    private HashMap<String, OutOfLineBean> mOutOfLineData;
    private OutOfLineCallback<OutOfLineBean> mOutOfLineListener;
    // The callback of the last report, told the result by OutOfLineHandler
    OutOfLineCallback<Boolean> callback;

    private static final String TAG = "ImOufOfLineManager";

    //保存当天第一次是否显示弹框
    private boolean isTodayFirstShow = true;

    //isShowGoSettingPrompt表示当日是否显示私聊警告提示框，true： 显示， false：不显示
    private boolean isShowGoSettingPrompt = true;

    //sensitiveShowTimes表示当日敏感词出现的次数
    private int sensitiveShowTimes = 0;
    //repeatShowTimes表示当日重复语非跟出现的次数
    private int repeatShowTimes = 0;
    /**
     * Count of unanswered incoming messages that triggers the repeat prompt.
     */
    private static final int REPEAT_NUM = 5;
    /**
     * Count of sensitive hits that triggers the sensitive prompt.
     */
    private static final int SENSITIVE_NUM = 3;


    //repeatNumShow 表示5句重复并未回复的警告提示框已经显示（true 可以显示， false 不可显示）
    private boolean repeatNumShow = true;
    //sensitiveNumShow表示3句重复并未回复的警告提示框已经显示（true 可以显示， false 不可显示）
    private boolean sensitiveNumShow = true;


    //下面四个变量0是初始化，防止同一天这个用户多次进出房间添加无数个今日一次弹框
    private boolean isNeedWriteRepeatNumShow = true;
    private boolean isNeedWriteSensitiveNumShow = true;
    /**
     * Cleared after the first prompt of a session writes today's date, so the repeat and sensitive
     * prompts share one date write.
     */
    private boolean isNeedWriteDate = true;
    private boolean isAddGoSettingMessage = true;

    /**
     * Set when the user's own message is seen; while true, repeat counting stops until
     * resetAllTimes.
     */
    private boolean isReply = false;


    //保存当前用户信息
    private UserInfoBean mMyUserInfo;
    private UserInfoBean mTargetUserInfo;

    /**
     * Prefix for the pair's settings keys, built in initIsTodayDate; e.g. uids 10 and 20 give
     * "10and20", so the date is stored under "10and20date".
     */
    private String keyId;

    public void setDbBox(MyBox<OutOfLineBean> dbBox) {
        mDbBox = dbBox;

        // The map is replaced before loading, so beans from an earlier box are dropped; the box's
        // callback then fills it keyed by seq.
        mOutOfLineData = new HashMap<>(1);
        if (mDbBox != null)
            mDbBox.getAll(new MyBox.IGetItemsCallBack<OutOfLineBean>() {
                @Override
                public void onLoaded(ArrayList<OutOfLineBean> items) {
                    for (OutOfLineBean bean : items) {
                        mOutOfLineData.put(bean.seq, bean);
                    }
                }
            });
    }

    public void updateDb(@Nonnull OutOfLineBean bean) {
        if (mDbBox != null) {
            mDbBox.updateItem(bean, false);
        }
    }

    public void onReceiveOutOfLine(MsgData msgData) {
        if (MLog.isLogLevelBlowInfo())
            MLog.info(TAG, "onReceiveOutOfLine %s, isInRoom %b", msgData, isInRoom);

        OutOfLineBean bean;
        try {
            JSONObject jsonObject = JsonParser.obtainJSONObject(msgData.getMsg());

            bean = (OutOfLineBean) JsonParser.parseJsonObject(jsonObject.optString("ofl"),
                    OutOfLineBean.class);
            boolean clicked = isClickedToday(bean!=null ? bean.uid : 0);//bean为空时 装箱拆箱 会npe
            if (MLog.isLogLevelBlowInfo())
                MLog.info(TAG, "onReceiveOutOfLine %b", clicked);
            // Beans without a seq are dropped, as are those for a target already acted on today.
            if (bean == null || FP.empty(bean.seq) || clicked) return;
            // Only notices received while the room is open are marked visible, which
            // isShowOutOfLineUi requires.
            bean.isShowInUi = isInRoom;
            bean.outOfLineSeq = msgData.getSeq();
            mOutOfLineData.put(bean.seq, bean);
            if (mDbBox != null) {
                mDbBox.addItem(bean);
            }

            if (mOutOfLineListener != null) {
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-read at run time because onRoomExit may clear the listener before the
                        // posted task runs.
                        OutOfLineCallback<OutOfLineBean> listener = mOutOfLineListener;
                        if (listener != null) listener.onCallback(bean);
                    }
                });
            }

        } catch (JSONException e) {
            MLog.error(TAG, e);
        }

    }

    public boolean isOutOfLine(@Nonnull ImMessageDBBean imMessageDBBean, long uid) {
        if (!MLog.isLogLevelAboveDebug() && !MLog.isLogLevelAboveDebug())
            MLog.debug(TAG, "isOutOfLine targetUid %s, seq: %s, content: %s", uid, imMessageDBBean.getMsgId(), imMessageDBBean.getContent());

        // Message id 0 counts as having no notice; otherwise the id's decimal string is the map
        // key.
        if (mOutOfLineData == null || imMessageDBBean.getMsgId() == 0) return false;

        String seqStr = String.valueOf(imMessageDBBean.getMsgId());
        OutOfLineBean bean = mOutOfLineData != null ? mOutOfLineData.get(seqStr) : null;
        return !FP.empty(seqStr) && bean != null;
    }

    public boolean isShowOutOfLineUi(@Nonnull ImMessageDBBean imMessageDBBean, long uid) {
        // Once the target has been acted on today, no message shows the notice.
        if (isClickedToday(uid)) return false;
        if (mOutOfLineData == null || imMessageDBBean.getMsgId() == 0) return false;

        String seqStr = String.valueOf(imMessageDBBean.getMsgId());
        OutOfLineBean bean = mOutOfLineData != null ? mOutOfLineData.get(seqStr) : null;
        return !FP.empty(seqStr) && bean != null && bean.isShowInUi && !bean.isNeverShow;
    }

    public boolean isFriend(long uid) {
        return getFollowStatus() == Relation.FRIEND;
    }

    public boolean isClickedToday(long uid) {
        // The key joins target uid and logged-in uid, e.g. CLICK_AT20_10; the value is a day of
        // year, and -1 means no action stored.
        int at = getPreference().getInt(KEY_CLICK_AT + uid + "_" + AccountUtil.getUid(), -1);
        Calendar today = Calendar.getInstance();
        int todays = today.get(Calendar.DAY_OF_YEAR);

        // E.g. stored 45 while today is day 45 gives true; on day 46 it gives false, so
        // suppression ends the next day.
        return at != -1 && todays == at;
    }


    @Nullable
    public OutOfLineBean getOutOfLine(String seq) {
        return mOutOfLineData != null ? mOutOfLineData.get(seq) : null;
    }

    public void onBlock(long uid, @Nullable OutOfLineCallback<Boolean> callback) {
        updateActionAt(uid);
    }


    /**
     * Records today's day of year for the target; shared by the block, report and no-more-today
     * actions.
     */
    private void updateActionAt(long uid) {
        Calendar today = Calendar.getInstance();
        int todays = today.get(Calendar.DAY_OF_YEAR);
        getPreference().edit().putInt(KEY_CLICK_AT + uid + "_" + AccountUtil.getUid(),
                todays).apply();
    }

    public void onReportOutOfLine(@Nonnull final DefaultController controller, final long targetUid, List<IIMdata> list, int length, OutOfLineCallback<Boolean> callback) {
        updateActionAt(targetUid);
        // Kept so the reply handler can deliver the report result.
        this.callback = callback;

        final ArrayList<String> contents = new ArrayList<>();

        // Walks backward from index length - 1 so the newest messages come first, keeping only the
        // target's own, at most 30; e.g. length 50 with the target sending every other message
        // yields 25 texts.
        for (int i = length - 1, num = 0; i >= 0 && num < REPORT_MSG_SIZE; i--) {
            ImMessageDBBean msgDb = list.get(i).getMessageDBBean();
            if (msgDb.getUid() == targetUid) {
                contents.add(msgDb.getContent());
                num += 1;
            }
        }

        if (MLog.isLogLevelBlowInfo())
            MLog.info(TAG, "onReportOutOfLine content %s", contents);

        // The message is built and sent off the calling thread, while the reply messenger's
        // handler runs on the main looper.
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putLong("targetUid", targetUid);
                bundle.putStringArrayList("textList", contents);

                Message msg = Message.obtain();
                msg.setData(bundle);
                msg.what = ReportMsgDef.IMG_TEXT;
                msg.arg1 = 0;
                // The reply handler reads the report's callback from this enum.
                msg.replyTo = new Messenger(new OutOfLineHandler(ImOufOfLineManager.this, Looper.getMainLooper()));

                controller.sendMessage(msg);

            }
        });

    }

    public void onNoMoreNoticeToday(long uid) {
        updateActionAt(uid);
    }


    private SharedPreferences getPreference() {
        return SharedPreferencesUtils.INSTANCE.getSharedPreferences(RuntimeContext.sApplicationContext, SHARE_PRE_NAME, Context.MODE_PRIVATE);
    }

    public void setOutOfLineListener(OutOfLineCallback<OutOfLineBean> outOfLineListener) {
        mOutOfLineListener = outOfLineListener;
    }

    public void hideAll() {
        if (mOutOfLineData != null && !mOutOfLineData.isEmpty()) {
            // Collects each cached bean's seq and deletes those rows from the box; the in-memory
            // map keeps its entries.
            Set<String> seqStrs = mOutOfLineData.keySet();
            List<String> seqs = new ArrayList<>(mOutOfLineData.size());

            for (String key : seqStrs) {
                seqs.add(mOutOfLineData.get(key).seq);
            }
            if (mDbBox != null)
                mDbBox.deleteByIndexs(seqs);
        }
    }

    public void onRoomEnter() {
        isInRoom = true;
    }

    public void onRoomExit() {
        isInRoom = false;
        // After exit, received notices are still cached but no callback is posted.
        mOutOfLineListener = null;
    }

    public void initIsTodayDate() {
        // Both users must be set by updateUserInfo first, since keyId is built from their uids.
        if (mMyUserInfo == null || mTargetUserInfo == null) {
            MLog.error(TAG,"initIsTodayDate fail, mMyUserInfo or mTargetUserInfo is null");
            return;
        }
        // Session flags are reset before the stored values are read, so each entry starts from the
        // defaults.
        repeatNumShow = true;
        sensitiveNumShow = true;
        isNeedWriteRepeatNumShow = true;
        isNeedWriteSensitiveNumShow = true;
        isNeedWriteDate = true;
        isTodayFirstShow = true;
            isShowGoSettingPrompt = true;

            keyId = mMyUserInfo.getUid() + "and" + mTargetUserInfo.getUid();
            String currentDate = SettingFlags.getStringValue(keyId + DATE);
            // A missing date or one from an earlier day starts a new day: both shown flags are
            // stored as true again, so each prompt can appear once more; on the same day the flags
            // written by earlier prompts are kept.
            if (TextUtils.isEmpty(currentDate) || !DateUtils.isToday(Calendar.getInstance(),
                    DateUtils.stringtoDate(currentDate, "yyyy-MM-dd").getTime())) {
                //第一次弹框
                isTodayFirstShow = true;
                //初始需保存三次不在弹框
                SettingFlags.setBoolean(keyId + REPEAT_NUM_SHOW, true);
                SettingFlags.setBoolean(keyId + SENSITIVE_NUM_SHOW, true);
            } else {
                //存储日期与今日相同说明同一天不弹第一次，可以弹3次5次
                isTodayFirstShow = false;
            }

            repeatNumShow = SettingFlags.getBoolean(keyId + REPEAT_NUM_SHOW, true);
            sensitiveNumShow = SettingFlags.getBoolean(keyId + SENSITIVE_NUM_SHOW, true);

            // Any stored match_gender entry for the logged-in uid turns off both prompts for this
            // session, as both checks require isShowGoSettingPrompt.
            if (SettingFlags.containKey(AccountUtil.getUid() + "match_gender")) {
                isShowGoSettingPrompt = false;

            }
            if (MLog.isLogLevelBlowInfo()) {
                MLog.info(TAG, "initIsTodayDate keyId= %s, repeatNumShow = %s, sensitiveNumShow = %s, isShowGoSettingPrompt = %s, isTodayFirstShow = %s",
                        keyId, repeatNumShow, sensitiveNumShow, isShowGoSettingPrompt, isTodayFirstShow);
            }


    }

    public void resetRepeatTimes(ImMessageDBBean msg) {
        if (mMyUserInfo == null) {
            return;
        }
        // Only the user's own message counts as a reply; it zeroes the repeat count and stops
        // further counting.
        if (msg.getUid() == mMyUserInfo.getUid()) {
            repeatShowTimes = 0;
            isReply = true;
        }
    }


    public void updateUserInfo(UserInfoBean myUserInfo, UserInfoBean targetUserInfo) {
        mMyUserInfo = myUserInfo;
        mTargetUserInfo = targetUserInfo;
    }

    //重复语判断
    public boolean isRepeatSensitiveShow(ImMessageDBBean msg) {
        if (mMyUserInfo == null || mTargetUserInfo == null || msg == null) {
            MLog.error(TAG,"isRepeatSensitiveShow fail, mMyUserInfo,mTargetUserInfo,msg or relationship is null");
            return false;
        }
        // 这三个类型不弹框，重复不累计
        if (getFollowStatus() == Relation.NONE) {
            MLog.error(TAG,"isRepeatSensitiveShow fail, mMyUserInfo,mTargetUserInfo,msg or relationship is null");
            return false;
        }

        //如果当日弹出了隐私引导框，就算24点前也有可能是重复5次之后弹出的
        if (!isShowGoSettingPrompt || getFollowStatus() == Relation.FRIEND ||
                !DateUtils.isToday(Calendar.getInstance(), msg.getSendTime()) ||
                mMyUserInfo.getSex() != 0 || mMyUserInfo == null || msg.getUid() == mMyUserInfo.getUid()) {
            return false;
        }


        //当天并未回复并且重复达到5次
        if (repeatShowTimes < REPEAT_NUM && repeatNumShow && isReply == false) {
            repeatShowTimes++;


            if (repeatShowTimes == REPEAT_NUM) {
                // The date write is shared with isSensitiveShow through isNeedWriteDate, so
                // whichever prompt fires first records today.
                if (isNeedWriteDate) {
                    //保存即将弹框的状态即当前的日期
                    SettingFlags.setStringValue(keyId + DATE, DateUtils.getNow());
                    isNeedWriteDate = false;
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "updateDate repeatShow isNeedWriteDate=%s", isNeedWriteDate);
                    }
                }
                // Storing false makes initIsTodayDate read repeatNumShow as false for the rest of
                // the day, so the prompt does not return on re-entry.
                if (isNeedWriteRepeatNumShow) {
                    SettingFlags.setBoolean(keyId + REPEAT_NUM_SHOW, false);
                    isNeedWriteRepeatNumShow = false;
                    HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "tips_show").put(
                            "act_uid", String.valueOf(mTargetUserInfo.getUid())));
                    if (MLog.isLogLevelBlowInfo()) {
                        MLog.info(TAG, "updateDate repeatShow isNeedWriteRepeatNumShow=%s", isNeedWriteRepeatNumShow);
                    }
                }

                return true;
            }

        }
        return false;

    }

    //敏感词判断
    public boolean isSensitiveShow(ImMessageDBBean msg) {
        // A null message skips the date check and can still be counted.
        if (msg != null) {
            if (!DateUtils.isToday(Calendar.getInstance(), msg.getSendTime())) {
                return false;
            }
        }

        if (mMyUserInfo == null || mTargetUserInfo == null || getFollowStatus() == Relation.NONE) {
            MLog.error(TAG,"isSensitiveShow fail, mMyUserInfo or mTargetUserInfo or relationship is null");
            return false;
        }

        //如果非今日弹了隐私引导框，就算24点前也有可能是
        if (isShowGoSettingPrompt && getFollowStatus() != Relation.FRIEND && mMyUserInfo.getSex() == 0) {
            // Same pattern as the repeat prompt with a limit of 3, but replies do not stop it; the
            // third hit returns true once.
            if (sensitiveShowTimes < SENSITIVE_NUM && sensitiveNumShow) {
                sensitiveShowTimes++;
                if (sensitiveShowTimes == SENSITIVE_NUM) {
                    if (isNeedWriteDate) {
                        SettingFlags.setStringValue(keyId + DATE, DateUtils.getNow());
                        isNeedWriteDate = false;
                    }
                    if (isNeedWriteSensitiveNumShow) {
                        SettingFlags.setBoolean(keyId + SENSITIVE_NUM_SHOW, false);
                        isNeedWriteSensitiveNumShow = false;
                        HiidoStatis.reportEvent(HiidoEvent.obtain().eventId("20023799").put("function_id", "tips_show").put(
                                "act_uid", String.valueOf(mTargetUserInfo.getUid())));

                    }


                    return true;//弹框只可能走一次
                }
            }

        }
        return false;
    }


    /**
     * Zeroes both counters and re-enables repeat counting; initIsTodayDate does not touch these
     * counters.
     */
    public void resetAllTimes() {
        repeatShowTimes = 0;
        sensitiveShowTimes = 0;
        isReply = false;
    }

    /**
     * Flag set and read by callers; this class only stores it.
     */
    public boolean getIsAddGoSettingMessage() {
        return isAddGoSettingMessage;
    }

    public void setIsAddGoSettingMessage(boolean value) {
        isAddGoSettingMessage = value;
    }

    /**
     * Returns NONE when the target is unset or the relation service is unavailable; otherwise the
     * locally cached relation for the target uid.
     */
    private Relation getFollowStatus() {
        if (mTargetUserInfo == null) {
            return Relation.NONE;
        }
        IRelationService relationService = ServiceManagerProxy.getService(IRelationService.class);
        if (relationService == null) {
            return Relation.NONE;
        }
        return relationService.getRelationLocal(mTargetUserInfo.getUid()).getRelation();
    }

}
