/*
 * Resumes a waiting fetch once the kvo environment is initialized, running fetchFriends through
 * YYTaskExecutor.execute instead of on the thread that delivers the callback.
 */
package com.yy.im.findfriend;

import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.base.taskexecutor.YYTaskExecutor;

class InitEnvTaskCallback implements KvoModuleManager.InitEnvCallback {
    final InitEnvWaiter waiter;

    InitEnvTaskCallback(InitEnvWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void onInitEnv() {
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                waiter.task.fetchFriends();
            }
        });
    }
}
