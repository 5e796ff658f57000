/*
 * Parses an official-account push. The "info" object becomes an OfficialAccountBean, which is
 * broadcast on the main thread. For saType 3 under test group B, the bean is also shown as a game
 * toast and the display is reported. Separately, the push source and display-front flag from the
 * push payload are forwarded to the callback. parse returns null or throws, so the message reaches
 * the UI only through these notifications.
 */
package com.yy.im.parse.item;

import android.os.Message;

import androidx.annotation.Nullable;

import com.yy.appbase.abtest.newab.NAB;
import com.yy.appbase.abtest.newab.NewABDefine;
import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.appbase.data.oas.OfficialAccountsMsgDb;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.FP;
import com.yy.base.utils.SystemUtils;
import com.yy.base.utils.json.JsonParser;
import com.yy.framework.core.MsgDispatcher;
import com.yy.framework.core.Notification;
import com.yy.framework.core.NotificationCenter;
import com.yy.hiyo.im.ImBaseMsgDef;
import com.yy.hiyo.im.ImMsgUtils;
import com.yy.hiyo.im.base.MsgData;
import com.yy.hiyo.im.base.data.MessageBuilder;
import com.yy.im.ImNotifyConst;
import com.yy.im.parse.ImMsgCallback;
import com.yy.im.parse.MsgParser;
import com.yy.im.report.oas.GameEntranceReporter;
import com.yy.im.session.bean.OfficialAccountBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 官方号消息解析
 */
public class OfficialAccountMessageItem extends MsgParser {

    public OfficialAccountMessageItem(ImMsgCallback context) {
        this.context = context;
    }

    private ImMsgCallback context;

    @Nullable
    @Override
    public MessageBuilder parse(MsgData item) {
        JSONObject msgObj = ImMsgUtils.parseMsgJson(item.getMsg()).first;

        // When isShowEnvSetting() is true, an unparseable message throws with the raw text.
        // Otherwise null is returned and the callback is not invoked.
        if (msgObj == null) {
            if (SystemUtils.isShowEnvSetting()) {
                throw new IllegalArgumentException("官方号信息解析出错" + item.getMsg());
            }
            return null;
        }

        // Without "info", the broadcast and toast are skipped, but the push payload below is still
        // handled.
        JSONObject imageObj = msgObj.optJSONObject("info");
        if (imageObj != null) {
            OfficialAccountsDb officialAccounts = OfficialAccountsDb.fromJson(imageObj);
            // The bean combines session id, send time, seq and sender uid from the envelope with
            // the parsed account data.
            OfficialAccountBean oBean = new OfficialAccountBean(item.getSessionId(),
                    item.getSendTime(),
                    item.getSeq(),
                    item.getFromUid(),
                    officialAccounts);

            final Notification notification =
                    Notification.obtain(ImNotifyConst.notifIdOfficialAccountMsg, oBean);

            // The notification is built here and posted, so observers receive it on the main
            // thread whatever thread parse runs on.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getGlobalInstance().notify(notification);
                }
            });
            // Both conditions must hold: the account data's saType is 3, and the
            // GAME_OFFICIAL_MESSAGE_TOAST experiment reports group B.
            if (officialAccounts.getSaType() == 3 && NAB.B.equals(NewABDefine.GAME_OFFICIAL_MESSAGE_TOAST.getTest())) {
                showGameToast(oBean);//显示浮层
            }
        }

        String pushPayload = item.getPushPayload();
        // A payload that fails to parse is logged and skipped; null is still returned.
        try {
            JSONObject jsonObject = JsonParser.obtainJSONObject(pushPayload);
            String pushSource = jsonObject.optString("push_source");
            // When "display_front" is absent, false is passed.
            if(jsonObject.has("display_front")){
                final boolean displayFront = jsonObject.optBoolean("display_front");
                context.onMsgReceived(item, pushSource, displayFront);
            }else {
                context.onMsgReceived(item, pushSource, false);
            }
        } catch (JSONException e) {
            MLog.error("MsgInnerOfficialAccount", e);
        }
        return null;
    }

    /**
     * On the main thread, dispatches a toast message through MsgDispatcher, then reports the toast
     * display for the first official message.
     */
    private void showGameToast(@Nullable final OfficialAccountBean officialAccountBean) {//显示Toast
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the runnable, so a null bean sends nothing.
                if (officialAccountBean == null) {
                    return;
                }
                // 发送消息
                Message message = Message.obtain();
                message.what = ImBaseMsgDef.MSG_SHOW_GAME_OFFICIAL_TOAST_NOTIFY;
                message.obj = officialAccountBean;
                MsgDispatcher.getInstance().sendMessage(message);
                //数据上报
                if (officialAccountBean.getOfficialAccountsDb() == null || FP.empty(officialAccountBean.getOfficialAccountsDb().getMsgs())) {
                    return;
                }
                OfficialAccountsDb officialAccountsDb = officialAccountBean.getOfficialAccountsDb();
                // Only the first message is reported, with the fixed arguments "3", false, 4 and
                // 1.
                OfficialAccountsMsgDb officialAccountsMsgDb = officialAccountsDb.getMsgs().get(0);
                //官方消息Toast展示上报
                GameEntranceReporter.reportOfficialMsg(officialAccountsDb.getSaid(), officialAccountsMsgDb.getMsgId(),
                        "3", false, 4, 1
                );
            }
        });
    }
}
