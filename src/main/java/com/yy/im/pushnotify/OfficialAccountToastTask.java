/*
 * Turns an official-account notice in message.obj into toast extras, then posts the toast to the
 * controller's queue on the main thread. Only the first stored message of the account is read. Its
 * payload JSON gives the title, and its content and jump URL, plus the account avatar, fill the
 * rest.
 */
package com.yy.im.pushnotify;

import android.os.Message;

import com.yy.appbase.data.oas.OfficialAccountsDb;
import com.yy.appbase.data.oas.OfficialAccountsMsgDb;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.json.JsonParser;
import com.yy.im.session.bean.OfficialAccountBean;

import org.json.JSONObject;

class OfficialAccountToastTask implements Runnable {
    final NotifyPushToastController controller;
    final Message message;
    final NotifyPushToastController.ToastData toast;

    OfficialAccountToastTask(NotifyPushToastController controller, Message message, NotifyPushToastController.ToastData toast) {
        this.controller = controller;
        this.message = message;
        this.toast = toast;
    }

    @Override
    public void run() {
        // Any other obj does nothing, and no toast is queued.
        if (this.message.obj instanceof OfficialAccountBean) {
            OfficialAccountBean officialAccountBean = (OfficialAccountBean) this.message.obj;
            OfficialAccountsDb accountsDb = officialAccountBean.getOfficialAccountsDb();
            OfficialAccountsMsgDb officialAccountsMsgDb = accountsDb.getMsgs().get(0);
            // A failure while reading the payload is only printed. The toast is still queued, with
            // whichever extras were put before the failure.
            try {
                JSONObject payload = JsonParser.obtainJSONObject(officialAccountsMsgDb.getPayload());
                this.toast.extras.put("uid", officialAccountBean.getUid());
                this.toast.extras.put("title", payload.optString("title"));
                this.toast.extras.put("avatar", accountsDb.getAvatar());
                this.toast.extras.put("content", officialAccountsMsgDb.getContent());
                this.toast.extras.put("url", officialAccountsMsgDb.getJumpUrl());
                this.toast.extras.put("data", officialAccountBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // enqueueToast always runs on the main thread, whatever thread runs this task.
            YYTaskExecutor.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    controller.enqueueToast(toast);
                }
            });
        }
    }
}
