/*
 * Runs one step of a timed friend-list fetch chain driven by the controller's scheduler. If the
 * kvo environment is not ready, the task waits through InitEnvWaiter and resumes in fetchFriends
 * later. Each step sends one load request limited by the current policy's count. Then, under the
 * scheduler lock, it spends one retry and either schedules the next step at that policy's interval
 * or moves to the next policy popped from the scheduler's stack.
 */
package com.yy.im.findfriend;

import com.yy.appbase.kvo.FindFriend;
import com.yy.appbase.kvomodule.KvoModuleManager;
import com.yy.appbase.kvomodule.callback.ILoadFindFriendsData;
import com.yy.appbase.kvomodule.module.PlatformPermissionModule;
import com.yy.base.logger.MLog;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.List;

class FetchTask implements Runnable {
    final FindFriendController.FastRequestScheduler scheduler;

    FetchTask(FindFriendController.FastRequestScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {

        if (KvoModuleManager.isKvoInitEnved()) {
            fetchFriends();
        } else {
            // The wait callback is registered from the main thread rather than from the thread
            // this task runs on.
            YYTaskExecutor.postToMainThread(new InitEnvWaiter(this));
        }
    }

    void fetchFriends() {
        FindFriendController.RequestPolicy policy = scheduler.currentPolicy;
        // With no usable policy the chain stops here, and the policy is cleared so later reads
        // also see none.
        if (policy == null || !policy.isUsable()) {
            // no policy or policy not usable
            scheduler.currentPolicy = null;
            return;
        }

        scheduler.lastRequestTime = System.currentTimeMillis();
        PlatformPermissionModule module = KvoModuleManager.getModule(PlatformPermissionModule.class);
        module.loadFriendsData(this, policy.maxCount, new ILoadFindFriendsData() {
            @Override
            public void onLoadSuccess(Object source, List<FindFriend> list, int type) {
            }

            @Override
            public void onLoadError(Object source, int error, String errorStr, int type) {
                // A load error is forwarded to the controller as network unavailability, but only
                // while a controller is attached.
                if (scheduler.controller != null) {
                    scheduler.controller.onNetworkUnavailable();
                }
            }

            @Override
            public boolean onRetry(Object source, int type) {
                return false;
            }
        });
        if (MLog.isLogLevelBlowInfo()) {
            MLog.info("FindFriendController", "excute load data task" + scheduler.lastRequestTime);
        }

        synchronized (scheduler.lock) {
            if (scheduler.currentPolicy != null) {
                scheduler.currentPolicy.consumeRetry();
            }

            if (scheduler.currentPolicy == null || !scheduler.currentPolicy.isUsable()) {
                if (!scheduler.policyStack.isEmpty()) {
                    scheduler.currentPolicy = scheduler.policyStack.pop();

                    // An unusable popped policy ends the chain, and the stack is not searched any
                    // further.
                    if (scheduler.currentPolicy == null || !scheduler.currentPolicy.isUsable()) {
                        scheduler.currentPolicy = null;
                    } else {
                        // post a task
                        scheduler.postFetch(scheduler.currentPolicy.intervalMs);
                    }
                }
            } else {
                // post a task
                scheduler.postFetch(scheduler.currentPolicy.intervalMs);
            }
        }
    }
}
