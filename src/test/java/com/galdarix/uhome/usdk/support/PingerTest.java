/*
 * Tests the SDK's Pinger under Robolectric against the loopback host: one run with progress
 * reporting must bring back every packet, and one run with no hosts must fail. Outcome is the
 * callback that both tests pass to ping(). It records each progress value and the final result
 * list or error text, and its get() waits for that value while pumping the main looper.
 */
package com.galdarix.uhome.usdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galdarix.uhome.usdk.api.uSDKPingResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's Pinger (what the network tracer pings with) on a loopback host. */
@RunWith(RobolectricTestRunner.class)
public class PingerTest {

    /** Progress reports, and the results or the error text. */
    static final class Outcome implements Pinger.PingCallback {
        /**
         * Copy-on-write and atomic holders let the callbacks arrive on any thread while the test
         * thread reads them.
         */
        final List<Double> progress = new CopyOnWriteArrayList<>();
        /**
         * Holds either a List of results or an error String, so a test can tell which callback
         * fired.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override public void onProgress(double percent) { progress.add(percent); }
        @Override public void onResult(List<uSDKPingResult> result) { value.set(result); }
        @Override public void onError(String errorMsg) { value.set(errorMsg); }

        /**
         * Polls for up to 20000 ms, 20 ms at a time, and returns null on timeout, which then fails
         * the caller's assertions.
         */
        Object get() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (value.get() == null && System.currentTimeMillis() < end) {
                // Runs tasks posted to the main looper, which Robolectric does not run on its own,
                // in case the Pinger reports through it.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return value.get();
        }
    }

    @Test
    public void pingWithProgress() throws Exception {
        Outcome outcome = new Outcome();
        new Pinger.PingBuilder().setUrls(Collections.singletonList("localhost")).setPacketSpec(4, 32)
                .setInterval(500).setOutTime(2000).setEnableProgress(true).build().ping(outcome);
        Object result = outcome.get();
        assertTrue(String.valueOf(result), result instanceof List);
        // Only one host was given, so the first entry is the result for localhost.
        uSDKPingResult r = ((List<uSDKPingResult>) result).get(0);
        // All 4 packets of 32 bytes sent to loopback must come back.
        assertEquals(4, r.getReceiveCount());
        assertEquals(32, r.getPacketLength());
        assertFalse(outcome.progress.isEmpty());
        // Progress is checked as a fraction, so the last report must not exceed 1.0.
        assertTrue(outcome.progress.toString(), outcome.progress.get(outcome.progress.size() - 1) <= 1.0);
    }

    @Test
    public void noUrlsFails() throws Exception {
        Outcome outcome = new Outcome();
        new Pinger.PingBuilder().setUrls(Collections.emptyList()).build().ping(outcome);
        // An empty host list must end in onError with exactly this text.
        assertEquals("ping fail", outcome.get());
    }
}
