/*
 * Wraps a ScheduledFuture, such as the one TimeUtils.schedule returns, so callers can check, time
 * and cancel a delayed task.
 */
package com.galdarix.library.common.util;

import java.io.Serializable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时任务
 */
public class ScheduledTask implements Serializable {
    private ScheduledFuture future;

    public ScheduledTask(ScheduledFuture future) {
        this.future = future;
    }

    /**
     * True until the task has run, has failed or has been cancelled.
     */
    public boolean isRunning() {
        return !future.isDone();
    }

    public boolean isCancelled() {
        return future.isCancelled();
    }

    public long getDelaySeconds() {
        return future.getDelay(TimeUnit.SECONDS);
    }

    public long getDelay(TimeUnit timeUnit) {
        return future.getDelay(timeUnit);
    }

    /**
     * 取消定时任务
     */
    public void cancel() {
        // Passing true interrupts the task if it is already running.
        future.cancel(true);
    }
}
