/*
 * Fixes a deadline from the wall clock at construction; isTimeout becomes true once the current
 * time passes it.
 */
package com.galdarix.uhome.usdk.timeout;

public class CountdownTimeout implements Timeout {

    private long timeoutAt;

    public CountdownTimeout(long timeout) {
        timeoutAt = System.currentTimeMillis() + timeout;
    }

    @Override
    public boolean isTimeout() {
        // Strict comparison, so a timeout built at 1000 with 500 still reports false at exactly
        // 1500.
        return timeoutAt < System.currentTimeMillis();
    }
}
