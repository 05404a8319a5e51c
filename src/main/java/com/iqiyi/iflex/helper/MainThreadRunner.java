/*
 * Moves work onto the Android main thread and runs batched background tasks in parallel.
 * runOnUiThread runs a Runnable at once when already on the main looper; otherwise it wraps it,
 * raises a shared counter and sends it to a Handler on the main looper, optionally blocking on a
 * latch until it has run. waitForUiTasks polls that counter until every posted task has finished,
 * and pending tasks queued with addPendingTask run on a thread pool when runPendingTasks is
 * called.
 */
package com.iqiyi.iflex.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Routes runnables to the ui thread and runs pending tasks in parallel.
 */
public class MainThreadRunner {

    /**
     * Number of posted UI tasks not yet finished; changed only through the synchronized increment
     * and decrement methods.
     */
    private static int uiRunningCount;

    private static Handler uiHandler;

    private static List<Runnable> pendingTasks;

    public static void addPendingTask(Runnable newTask) {
        if (pendingTasks == null)
            pendingTasks = new ArrayList<>();
        pendingTasks.add(newTask);
    }

    /**
     * The pool gets one thread per task; the list is never empty when non-null, since
     * addPendingTask creates it just before adding. It is cleared after the tasks finish or the
     * wait is interrupted; a 3-minute timeout throws before the list is cleared, so those tasks
     * stay queued.
     */
    public static void runPendingTasks() {
        if (pendingTasks != null) {
            ExecutorService executorService = Executors.newFixedThreadPool(pendingTasks.size());
            for (Runnable runnable : pendingTasks) {
                executorService.execute(runnable);
            }
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(3, TimeUnit.MINUTES)) {
                    throw new RuntimeException("execute timeout! (TIMEOUT > 3minutes)");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pendingTasks = null;
        }
    }

    public static void runOnUiThread(final Runnable runnable, boolean wait) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            CountDownLatch latch = null;
            if (wait) {
                latch = new CountDownLatch(1);
            }
            Runnable wrapperRunnable = new Runnable() {

                @Override
                public void run() {
                    runnable.run();
                    // The count is lowered inside the wrapper, on the main thread, after the task
                    // has run, so waitForUiTasks does not return before the task completes.
                    decrementUiCount();
                }
            };

            Pair<Runnable, CountDownLatch> pair = new Pair<Runnable, CountDownLatch>(wrapperRunnable, latch);
            // Incremented before the message is sent so a waiting thread cannot see zero while
            // this task is still queued.
            incrementUiCount();
            getUiHandler().obtainMessage(1, pair).sendToTarget();

            // The latch is counted down by UiHandler only after the wrapper has run, so with wait
            // set the caller resumes after the task is done.
            if (wait) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new UiHandler();
        }
        return uiHandler;
    }

    private static synchronized void incrementUiCount() {
        uiRunningCount++;
    }

    private static synchronized void decrementUiCount() {
        uiRunningCount--;
    }

    /**
     * Polls every 100 ms until the count is zero, so it returns only after every posted task has
     * run.
     */
    public static void waitForUiTasks() {
        if (uiRunningCount < 0) {
            throw new IllegalStateException("sUIRunningCount cannot be negative num.");
        }

        while (uiRunningCount != 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static class UiHandler extends Handler {

        public UiHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Message code 1 is the only one handled; its obj is the pair built in runOnUiThread,
            // and the latch in it is null when the caller did not wait.
            if (msg.what == 1) {
                Pair<Runnable, CountDownLatch> pair = (Pair<Runnable, CountDownLatch>) msg.obj;
                pair.first.run();

                if (pair.second != null) {
                    pair.second.countDown();
                }
            }
        }
    }
}
