/*
 * Handles the result of the Facebook switch-bind request started from the switch-account dialog.
 * On success it dispatches a GOTO_HOMEPAGE message on the main thread, and it ignores cancel and
 * errors.
 */
package com.yy.im.addfriend;

import android.os.Message;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;
import com.yy.hiyo.login.base.IFacebookLoginCallback;

class FbLoginCallback implements IFacebookLoginCallback {
  final SwitchBindDialogListener dialogListener;

  FbLoginCallback(SwitchBindDialogListener dialogListener) {
    this.dialogListener = dialogListener;
  }

  public void onSuccess() {
    YYTaskExecutor.postToMainThread(new Runnable() {
      public void run() {
        // Message.obtain takes an Android Message from the shared pool instead of allocating a new
        // one.
        Message msg = Message.obtain();
        msg.what = BaseMsgDef.GOTO_HOMEPAGE;
        MsgDispatcher.getInstance().sendMessage(msg);
      }
    });
  }

  /**
   * Cancel and error leave the user on the current screen with no feedback.
   */
  public void onCancel() {
  }

  public void onError(String message, String errorString) {
  }
}
