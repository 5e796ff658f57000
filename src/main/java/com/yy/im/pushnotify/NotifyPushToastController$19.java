package com.yy.im.pushnotify;

import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.im.listener.IdListChangeListener;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * Listener that takes the first reported type and hands it, with the stored callback, to the
 * controller on the main thread.
 */
class NotifyPushToastController$19 implements IdListChangeListener {
    final /* synthetic */ NotifyPushToastController this$0;
    final /* synthetic */ Function1 val$callback;

    NotifyPushToastController$19(NotifyPushToastController notifyPushToastController, Function1 function1) {
        this.this$0 = notifyPushToastController;
        this.val$callback = function1;
    }

    @Override
    public void onIdsChangedWithType(List<Long> list, int i) {
    }

    @Override
    public void onIdsAndTypesChanged(List<Long> list, final List<Integer> list2) {
        // Only the first entry of list2 is used; a null or empty list does nothing and the
        // callback is never invoked.
        if (list2 != null && !list2.isEmpty()) {
            if (YYTaskExecutor.isMainThread()) {
                this.this$0.setInviteSide(((Integer) list2.get(0)).intValue(), this.val$callback);
            } else {
                // Off the main thread the call is posted, so list2 is read later and must not be
                // changed before the runnable runs.
                YYTaskExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        NotifyPushToastController$19.this.this$0.setInviteSide(((Integer) list2.get(0)).intValue(), NotifyPushToastController$19.this.val$callback);
                    }
                });
            }
        }
    }
}
