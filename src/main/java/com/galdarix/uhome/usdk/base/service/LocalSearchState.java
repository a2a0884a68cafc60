/*
 * A process-wide flag shared through a singleton that is created lazily. The AtomicBoolean makes
 * each set visible to readers on other threads at once, without locking.
 */
package com.galdarix.uhome.usdk.base.service;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether the local (LAN) device search is running; its search service keeps this up to date.
 */
public class LocalSearchState {

    private final AtomicBoolean active = new AtomicBoolean(false);

    private LocalSearchState() {
    }

    public static LocalSearchState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isActive() {
        return active.get();
    }

    public void setActive(boolean active) {
        this.active.set(active);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final LocalSearchState INSTANCE = new LocalSearchState();
    }
}
