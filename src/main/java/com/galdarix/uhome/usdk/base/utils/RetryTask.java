/*
 * Base for repeating an operation until it succeeds or a deadline passes. The subclass's doRetry
 * must report each outcome through onResult, which either finishes or schedules another attempt
 * through AsyncExecutor. An atomic running flag rejects a second start and makes onResult ignore
 * results once finished. onFinished is posted through TaskExecutor rather than called directly.
 */
package com.galdarix.uhome.usdk.base.utils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * invoke order:
 * start()
 *      -> doRetry()
 *        -> onResult(...)
 *          -> (loop while failing and time remains) doRetry()
 *          -> onFinished(...)
 */
public abstract class RetryTask<T> {

    /**
     * Below this remaining time no further retry is scheduled; also the delay used
     * when the remaining time is shorter than the retry interval.
     */
    private static final long MIN_REMAIN_MS = 500;

    /**
     * Absolute wall-clock time in ms, fixed in the constructor, so any delay before start already
     * uses up part of the timeout.
     */
    private long deadline;
    private long interval;
    /**
     * Set only by start and cleared only by finishTask; a result arriving before start or after
     * finish is dropped.
     */
    private AtomicBoolean running;
    private ScheduledFuture scheduledFuture;

    public RetryTask(long timeout, long interval) {
        deadline = System.currentTimeMillis() + timeout;
        this.interval = interval;
        running = new AtomicBoolean(false);
    }

    public void start() {
        if (!running.compareAndSet(false, true)) {
            uSDKLogger.d("duplicate start RetryDo task!!");
            return;
        }
        // The first attempt runs with no delay and receives the whole remaining time.
        long totalCheck = deadline - System.currentTimeMillis();
        scheduleRetry(totalCheck, 0);
    }

    public abstract void doRetry(long remain);

    public abstract void onFinished(CommonResult<T> result);

    public void onResult(CommonResult<T> result) {
        if (running.get()) {
            // A code of 0 counts as success; any other code is treated as a failed attempt.
            if (result.getRet().getCode() == 0) {
                finishTask(result);
            } else {
                long cur = System.currentTimeMillis();
                long remaining = deadline - cur;
                // too little time left for another attempt
                if (remaining < MIN_REMAIN_MS) {
                    finishTask(result);
                } else {
                    // delay before the next attempt
                    long delta = remaining >= interval ? interval : MIN_REMAIN_MS;
                    // Example with an interval of 2000: remaining 5000 gives a delay of 2000 and
                    // doRetry receives 3000; remaining 1200 gives a delay of 500 and doRetry
                    // receives 700.
                    scheduleRetry(remaining, delta);
                }
            }
        }
    }

    public boolean isRunning() {
        return running.get();
    }

    private void finishTask(CommonResult<T> result) {
        // The flag is cleared before posting, so results arriving before onFinished runs are
        // already ignored.
        running.set(false);
        TaskExecutor.getInstance().post(() -> notifyResult(result));
    }

    private void notifyResult(CommonResult result) {
        onFinished(result);
    }

    private void scheduleRetry(long remain, long delta) {
        // Only the latest future is kept, so cancel acts on the most recently scheduled attempt.
        scheduledFuture = AsyncExecutor.scheduleRunnableWithUnit(() -> retryAfterDelay(remain, delta), delta, TimeUnit.MILLISECONDS);
    }

    private void retryAfterDelay(long remain, long delta) {
        doRetry(remain - delta);
    }

    /**
     * The running flag stays set and onFinished is not called, so isRunning keeps returning true
     * after cancel.
     */
    public void cancel() {
        if (scheduledFuture != null && !scheduledFuture.isDone()) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * get the max limit deadline, leaving one minute of margin
     *
     * @return the max limit deadline millsec
     */
    public static long maxDeadline() {
        // Used as the timeout, currentTimeMillis plus this value stays 60 seconds below
        // Long.MAX_VALUE, so the deadline sum does not overflow.
        return Long.MAX_VALUE - System.currentTimeMillis() - 60 * 1000;
    }

    public abstract static class Task<T> extends RetryTask<T> {
        public Task(long timeout, long interval) {
            super(timeout, interval);
        }

        /**
         * Reports a non-zero code, so onResult treats this as a failure and retries while at least
         * 500 ms remain.
         */
        public void retryLater() {
            onResult(new CommonResult<>(new uSDKError(-9527)));
        }

        public void finish() {
            // Ends the task through onResult only if this constant's code is 0, the value onResult
            // checks for success.
            onResult(new CommonResult<>(ErrorConst.RET_USDK_OK.toError()));
        }

    }

}
