package com.yy.im.pushnotify;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.im.listener.IdListChangeListener;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Listener that takes the first reported type and hands it, with the stored callback, to the
 * controller on the main thread.
 */
class InviteSideListener implements IdListChangeListener {
    final NotifyPushToastController controller;
    /**
     * Passed to the controller untouched.
     */
    final Function1 callback;

    InviteSideListener(NotifyPushToastController controller, Function1 callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onIdsChangedWithType(List<Long> ids, int type) {
    }

    @Override
    public void onIdsAndTypesChanged(List<Long> ids, final List<Integer> types) {
        // Only the first entry of types is used; a null or empty list does nothing and the
        // callback is never invoked.
        if (types != null && !types.isEmpty()) {
            // On the main thread the controller is called at once, before this method returns.
            if (YYTaskExecutor.isMainThread()) {
                controller.setInviteSide(types.get(0), callback);
            } else {
                // Off the main thread the call is posted, so types is read later and must not be
                // changed before the runnable runs.
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.setInviteSide(types.get(0), callback);
                    }
                });
            }
        }
    }
}
