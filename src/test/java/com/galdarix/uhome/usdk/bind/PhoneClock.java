/*
 * Replaces SystemClock.sleep so that only the main looper thread moves the paused clock, while any
 * other thread really sleeps.
 */
package com.galdarix.uhome.usdk.bind;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The phone's clock for every test (robolectric.properties): a background thread's
 * {@code SystemClock.sleep} takes real time, as on a phone, instead of moving the clock at once,
 * so a polling loop waits between rounds; the clock itself follows the test's waits
 * ({@link BindFlows#await}).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class PhoneClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        // On the main looper, the shadow's own sleep advances the clock at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, so the sleeping thread's caller can still see it and
            // stop.
            Thread.currentThread().interrupt();
        }
    }
}
