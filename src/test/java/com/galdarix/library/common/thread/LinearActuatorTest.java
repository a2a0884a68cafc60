/*
 * Checks LinearActuator.execute's three ways out of its wait: the timeout default, a failing task,
 * and a result delivered by complete from another thread. Each execute runs on a worker thread
 * while the test thread blocks for its outcome.
 */
package com.galdarix.library.common.thread;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class LinearActuatorTest {

    /**
     * Runs the call on a fresh single-thread executor and blocks in get, which rethrows any
     * failure of the call.
     */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void timeoutReturnsTheDefault() throws Exception {
        LinearActuator<String> actuator = new LinearActuator<>();
        // The task never calls complete, so the wait ends after 200 ms with the default.
        assertEquals("timeout", offMainThread(() -> actuator.execute(() -> { }, "timeout", 200L)));
    }

    /**
     * A 60 s wait within a 10 s test limit means the test only passes if the task's exception ends
     * the wait early.
     */
    @Test(timeout = 10000)
    public void failingTaskEndsTheWait() throws Exception {
        LinearActuator<String> actuator = new LinearActuator<>();
        assertEquals("timeout", offMainThread(() -> actuator.execute(() -> {
            throw new IllegalStateException("no device");
        }, "timeout", 60000L)));
    }

    @Test
    public void completedResultEndsTheWait() throws Exception {
        LinearActuator<String> actuator = new LinearActuator<>();
        long start = System.currentTimeMillis();
        String result = offMainThread(() -> actuator.execute(
                () -> new Thread(() -> actuator.complete("done")).start(), "timeout", 5000L));
        assertEquals("done", result);
        // 5000 ms is allowed; finishing in under 4000 shows that complete, not the timeout, ended
        // the wait.
        assertEquals(true, System.currentTimeMillis() - start < 4000);
    }
}
