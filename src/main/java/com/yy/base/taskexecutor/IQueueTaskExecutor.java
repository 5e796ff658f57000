/*
 * Takes tasks to run after delayMillis; YYTaskExecutor's queue runs them in order.
 */
package com.yy.base.taskexecutor;

public interface IQueueTaskExecutor {
    void execute(Runnable task, long delayMillis);
}
