package com.galdarix.uhome.usdk.timeout;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.service.AppLifecycleMonitor;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Watches a shared deadline once per second and calls onExpired when it passes; unless
 * timerValidInBackground, time spent in background or screen-off is added back to the deadline.
 */
public abstract class DeadlineTimer {
    private static final long PERIOD_MILLIS = 1000L;

    //the dead line of timer, shared with the caller.
    private AtomicLong deadline;
    //if should do timeout work when client in background.
    private boolean timerValidInBackground;

    //internal timer.
    private Timer timer = new Timer();
    /**
     * Deadline as last seen while foreground and screen on; the base that paused time is added to.
     */
    private long savedDeadline;
    /**
     * Wall-clock time the pause began; 0 means not paused.
     */
    private long pausedAt = 0;

    /**
     * The AtomicLong is shared with the caller, so both sides see deadline pushes made here.
     */
    public DeadlineTimer(AtomicLong deadline, boolean timerValidInBackground) {
        this.deadline = deadline;
        this.timerValidInBackground = timerValidInBackground;
    }

    /**
     * Can be called only once per instance: the Timer is created once and cannot schedule again
     * after stop() cancels it.
     */
    public void start() {
        //save the current deadline.
        savedDeadline = deadline.get();
        // First run is immediate (delay 0), then every PERIOD_MILLIS.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // The expiry check runs before the pause logic, so a deadline already passed fires
                // even on the tick that would start a pause.
                if (deadline.get() < currentTime) {
                    onExpired();
                    stop();
                }
                // The block below still runs on the expiry tick after stop(); cancelling the timer
                // only prevents later runs.
                if (!timerValidInBackground) {
                    //behavior when client in background.
                    if (pausedAt == 0) {
                        //not paused yet.
                        if (isReady()) {
                            //still in active status, refresh the saved deadline.
                            savedDeadline = deadline.get();
                        } else {
                            //from active to background.
                            pausedAt = currentTime;
                        }
                    } else {
                        //pausing, push the deadline back by the paused time.
                        deadline.set(savedDeadline + currentTime - pausedAt);
                        uSDKLogger.d("dead line add %d to:%d", currentTime - pausedAt, deadline.get());
                        // The deadline pushed on this tick stays; only pausedAt is cleared, and
                        // the next tick saves the pushed value as the new base.
                        if (isReady()) {
                            //reset pausedAt when timer resume from pause status.
                            pausedAt = 0;
                        }
                    }
                }
            }
        }, 0, PERIOD_MILLIS);
    }

    public void stop() {
        timer.cancel();
    }

    /**
     * Negative once the deadline has passed.
     */
    public long remainingMillis() {
        return deadline.get() - System.currentTimeMillis();
    }

    /**
     * Ready only when the app is in the foreground and the screen is on; either one failing counts
     * as paused.
     */
    private boolean isReady() {
        return AppLifecycleMonitor.getInstance().isForeground() && SystemEventReceiver.getInstance().isScreenOn();
    }

    public abstract void onExpired();
}
