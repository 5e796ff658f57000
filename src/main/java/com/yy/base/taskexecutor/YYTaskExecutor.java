/*
 * Runs tasks on a fixed pool of daemon threads, or on the main thread through one Handler. A
 * delayed task waits on a single scheduler thread, and sits in PENDING meanwhile so removeTask can
 * cancel it; when due it passes to the pool. Queue executors run their tasks one at a time, in
 * order, on that same pool.
 */
package com.yy.base.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import com.yy.base.logger.MLog;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class YYTaskExecutor {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger THREAD_ID = new AtomicInteger();
    private static final ThreadFactory FACTORY = r -> {
        Thread t = new Thread(r, "yy-task-" + THREAD_ID.incrementAndGet());
        t.setDaemon(true);
        return t;
    };
    /**
     * A 1-core device gets 2 threads and an 8-core one gets 8.
     */
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    /**
     * Equal core and maximum sizes with an unbounded queue mean there are never more than
     * POOL_SIZE threads, and extra tasks wait instead of being rejected.
     */
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE,
            0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), FACTORY);
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(FACTORY);
    /**
     * Whichever of Delayed.run and removeTask removes an entry first wins, so a delayed task is
     * either started or cancelled, never both.
     */
    private static final Set<Delayed> PENDING = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public static void execute(Runnable task) {
        execute(task, 0);
    }

    public static void execute(Runnable task, long delayMillis) {
        if (task == null) {
            return;
        }
        if (delayMillis <= 0) {
            POOL.execute(task);
            return;
        }
        Delayed delayed = new Delayed(task);
        // The entry is added before scheduling, because with a tiny delay the timer could fire
        // first, find nothing to remove and drop the task. future may still be null when
        // removeTask runs, and removal from PENDING alone then stops the task.
        PENDING.add(delayed);
        delayed.future = SCHEDULER.schedule(delayed, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Matches by identity and only the Runnable itself, so wrappers made by execute(task,
     * callback) or postIdleRunnableToMainThread, and tasks in queue executors, are not found. A
     * task that has already started keeps running.
     */
    public static void removeTask(Runnable task) {
        if (task == null) {
            return;
        }
        MAIN.removeCallbacks(task);
        POOL.remove(task);
        for (Delayed delayed : PENDING) {
            if (delayed.task == task && PENDING.remove(delayed) && delayed.future != null) {
                delayed.future.cancel(false);
            }
        }
    }

    public static void postToMainThread(Runnable task) {
        postToMainThread(task, 0);
    }

    public static void postToMainThread(Runnable task, long delayMillis) {
        if (task != null) {
            MAIN.postDelayed(task, Math.max(0, delayMillis));
        }
    }

    public static void removeRunnableFromMainThread(Runnable task) {
        if (task != null) {
            MAIN.removeCallbacks(task);
        }
    }

    public static void postIdleRunnableToMainThread(Runnable task) {
        if (task != null) {
            // The idle handler is registered from inside a main-thread post so that
            // Looper.myQueue() is the main queue. Returning false removes the handler, so task
            // runs once, the next time the main queue goes idle.
            MAIN.post(() -> Looper.myQueue().addIdleHandler(() -> {
                task.run();
                return false;
            }));
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static IQueueTaskExecutor createAQueueExcuter() {
        return new QueueExecutor();
    }

    private static final class Delayed implements Runnable {
        final Runnable task;
        volatile Future<?> future;

        Delayed(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (PENDING.remove(this)) {
                POOL.execute(task);
            }
        }
    }

    private static final class QueueExecutor implements IQueueTaskExecutor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        /**
         * Guarded by this object's monitor; it is true while a drain is queued or running on the
         * pool.
         */
        private boolean running;

        @Override
        public void execute(Runnable task, long delayMillis) {
            if (task == null) {
                return;
            }
            // A delayed task joins the queue only when its delay passes, so it lines up behind
            // tasks added meanwhile.
            if (delayMillis > 0) {
                SCHEDULER.schedule(() -> enqueue(task), delayMillis, TimeUnit.MILLISECONDS);
            } else {
                enqueue(task);
            }
        }

        private synchronized void enqueue(Runnable task) {
            tasks.add(task);
            if (!running) {
                running = true;
                POOL.execute(this::drain);
            }
        }

        /**
         * Tasks run outside the lock, so enqueue never waits on a running task. running is cleared
         * in the same locked step that finds the queue empty, so a task added afterwards starts a
         * new drain.
         */
        private void drain() {
            while (true) {
                Runnable next;
                synchronized (this) {
                    next = tasks.poll();
                    if (next == null) {
                        running = false;
                        return;
                    }
                }
                try {
                    next.run();
                } catch (RuntimeException e) {
                    MLog.error("YYTaskExecutor", e);
                }
            }
        }
    }

    /** Runs task off the main thread, then callback on the main thread. */
    public static void execute(final Runnable task, final Runnable callback) {
        // The callback is posted from finally, so it still comes when task throws.
        execute(() -> {
            try {
                task.run();
            } finally {
                if (callback != null) {
                    postToMainThread(callback);
                }
            }
        });
    }
}
