/*
 * Formats the current time, or a given timestamp, as text in the default locale, and offers a
 * blocking sleep and delayed execution on a shared scheduler. Each format call builds its own
 * SimpleDateFormat, so no formatter instance is shared across threads. schedule hands work to the
 * static single-thread scheduler and returns a ScheduledTask that the caller can use to check or
 * cancel it.
 */
package com.galdarix.library.common.util;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.NamedThreadFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String COMPACT_TIMESTAMP_PATTERN = "yyyyMMddHHmmss";
    private static final ScheduledExecutorService scheduler;

    static {
        NamedThreadFactory threadFactory = new NamedThreadFactory.Builder().setNameFormat("schedule-timer-%d").build();
        // One thread runs all scheduled tasks in turn, so a slow task delays the tasks queued
        // after it.
        scheduler = new ScheduledThreadPoolExecutor(1, threadFactory);
    }

    private TimeUtils() {

    }

    public static String formatCurrentDateTime() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault());
        return format.format(new Date());
    }

    public static String formatCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * The value is milliseconds since the epoch; for example, 0 prints as 19700101000000 when the
     * default time zone is UTC.
     */
    public static String formatTimestamp(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(COMPACT_TIMESTAMP_PATTERN,
                Locale.getDefault());
        return format.format(timestamp);
    }

    /**
     * Returns 0 after a full sleep, or -1 when interrupted; the interrupt flag is set again so
     * callers can still see it.
     */
    public static int sleep(long millis) {
        int result = 0;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            uSDKLogger.e("TimeUtil sleep error:%s", e.getMessage());
            Thread.currentThread().interrupt();
            result = -1;
        }
        return result;
    }

    /**
     * 延迟执行任务
     *
     * @param duration 延迟时长
     * @param timeUnit 时间单位
     * @param task     执行任务
     * @return 任务实例
     */
    public static ScheduledTask schedule(long duration, TimeUnit timeUnit, final Runnable task) {
        ScheduledFuture future = scheduler.schedule(task, duration, timeUnit);
        return new ScheduledTask(future);
    }
}
