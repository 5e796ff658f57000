/*
 * When run, registers a callback that resumes the held FetchTask once the kvo environment
 * initializes.
 */
package com.yy.im.findfriend;

import com.yy.appbase.kvomodule.KvoModuleManager;

class InitEnvWaiter implements Runnable {
    final FetchTask task;

    InitEnvWaiter(FetchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        KvoModuleManager.addInitEnvCallback(new InitEnvTaskCallback(this));
    }
}
