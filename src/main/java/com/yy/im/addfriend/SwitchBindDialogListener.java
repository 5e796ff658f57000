/*
 * Listens to the switch-account OK/cancel dialog. OK dispatches a Facebook switch-bind message
 * that carries an FbLoginCallback, and cancel does nothing.
 */
package com.yy.im.addfriend;

import com.yy.appbase.ui.dialog.OkCancelDialogListener;
import com.yy.framework.core.BaseMsgDef;
import com.yy.framework.core.MsgDispatcher;

class SwitchBindDialogListener implements OkCancelDialogListener {
  final NewAddFriendsPresenter presenter;

  SwitchBindDialogListener(NewAddFriendsPresenter presenter) {
    this.presenter = presenter;
  }

  public void onOk() {
    // The two -1 arguments fill the message's integer slots; only the callback object carries
    // data.
    MsgDispatcher.getInstance().sendMessage(BaseMsgDef.MSG_FACEBOOK_SWITCH_BIND, -1, -1, new FbLoginCallback(this));
  }

  public void onCancel() {
  }
}
