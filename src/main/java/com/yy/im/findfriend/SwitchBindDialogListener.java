/*
 * Reacts to the switch-account dialog. Confirming sends a switch-bind message through the
 * controller, with a callback that closes the play-with-friends window on success. Cancelling does
 * nothing.
 */
package com.yy.im.findfriend;

import com.yy.appbase.ui.dialog.OkCancelDialogListener;
import com.yy.framework.core.BaseMsgDef;

class SwitchBindDialogListener implements OkCancelDialogListener {
    final FindFriendController controller;

    SwitchBindDialogListener(FindFriendController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onOk() {
        controller.sendMessage(BaseMsgDef.MSG_FACEBOOK_SWITCH_BIND, -1, -1, new FacebookBindCallback(this));
    }
}
