package com.yy.im.pushnotify;

import android.os.Message;

import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.appbase.data.oas.OfficialAccountsMsgDb;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.json.JsonParser;
import com.yy.im.session.bean.OfficialAccountBean;

import org.json.JSONObject;

/**
 * Fills the toast extras from an official account message, then shows the toast on the main
 * thread.
 */
class NotifyPushToastController$9 implements Runnable {
    final /* synthetic */ NotifyPushToastController this$0;
    final /* synthetic */ Message val$message;
    final /* synthetic */ NotifyPushToastController.ToastData val$toast;

    NotifyPushToastController$9(NotifyPushToastController notifyPushToastController, Message message, NotifyPushToastController.ToastData toastData) {
        this.this$0 = notifyPushToastController;
        this.val$message = message;
        this.val$toast = toastData;
    }

    @Override
    public void run() {
        // Any other message payload is ignored and no toast is shown.
        if (this.val$message.obj instanceof OfficialAccountBean) {
            OfficialAccountBean officialAccountBean = (OfficialAccountBean) this.val$message.obj;
            OfficialAccountsDb accountsDb = officialAccountBean.getOfficialAccountsDb();
            // Assumes the account has at least one message; an empty list throws here, outside the
            // try block.
            OfficialAccountsMsgDb officialAccountsMsgDb = (OfficialAccountsMsgDb) accountsDb.getMsgs().get(0);
            // A payload that fails to parse is only logged; extras put before the failure remain
            // and the toast is still posted.
            try {
                JSONObject obtainJSONObject = JsonParser.obtainJSONObject(officialAccountsMsgDb.getPayload());
                this.val$toast.extras.put("uid", officialAccountBean.getUid());
                this.val$toast.extras.put("title", obtainJSONObject.optString("title"));
                this.val$toast.extras.put("avatar", accountsDb.getAvatar());
                this.val$toast.extras.put("content", officialAccountsMsgDb.getContent());
                this.val$toast.extras.put("url", officialAccountsMsgDb.getJumpUrl());
                this.val$toast.extras.put("data", officialAccountBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted even when filling extras failed partway, so the toast may lack some fields.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    NotifyPushToastController$9.this.this$0.enqueueToast(NotifyPushToastController$9.this.val$toast);
                }
            });
        }
    }
}
