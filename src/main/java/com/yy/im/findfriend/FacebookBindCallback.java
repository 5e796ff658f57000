/*
 * Handles the result of the switch-bind request that the dialog listener starts. On success it
 * closes the controller's play-with-friends window on the main thread; cancel and error do
 * nothing.
 */
package com.yy.im.findfriend;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.hiyo.login.base.IFacebookLoginCallback;

class FacebookBindCallback implements IFacebookLoginCallback {
    final SwitchBindDialogListener listener;

    FacebookBindCallback(SwitchBindDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        YYTaskExecutor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The window may be absent, so it is popped only when set.
                if (listener.controller.playWithFriendsWindow != null) {
                    listener.controller.mWindowMgr.popWindow(false, listener.controller.playWithFriendsWindow);
                }
            }
        });
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(String s, String s1) {

    }
}
