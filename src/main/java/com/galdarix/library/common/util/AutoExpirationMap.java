/*
 * Holds values that remove themselves after a time limit, wrapping each one in a CacheEntry that
 * stores an absolute expiry time and an earlier warning time. Each put reschedules one Runnable on
 * the main looper for the nearest upcoming warning or expiry, and never more than five minutes
 * ahead. When that Runnable runs, it reports entries past their warning time once through onWarn,
 * and removes and reports entries past expiry through onExpired. Both callbacks are handed to
 * TaskExecutor, and then the next run is scheduled. When the map holds more than 30 entries, the
 * scan and the scheduling run on AsyncExecutor instead. Keys and values must be non-null.
 */
package com.galdarix.library.common.util;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This map will purge inner items automatically. It's timer would be scheduled after put new item,
 * so when app process is killed, the timer's keep alive condition failed.
 * when app process relaunch next time, map would be empty.
 *
 * @param <K> key type
 * @param <V> value type
 */
public abstract class AutoExpirationMap<K, V> implements Map<K, V> {
    /**
     * Default lifetime used by put: 60 seconds.
     */
    private static final long DEFAULT_TIMEOUT = 60 * 1000;
    /**
     * By default, the warning falls 10 seconds before expiry.
     */
    private static final long DEFAULT_WARN_RETENTION = 10 * 1000;
    /**
     * Upper bound on the delay to the next purge, so a purge runs at least every five minutes
     * while entries remain.
     */
    private static final long PURGE_PERIOD = 5 * 60 * 1000;
    /**
     * Above this many entries, scanning and scheduling move off the calling thread.
     */
    private static final long ASYNC_SIZE_THRESHOLD = 30;
    private static final String LOG_PREFIX = "AutoExpirationMap ";
    /**
     * A ConcurrentHashMap lets a background scan iterate while puts and removes happen on other
     * threads, without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<K, CacheEntry> cache;
    private Handler handler;
    private Runnable purgeRunnable;

    public AutoExpirationMap() {
        cache = new ConcurrentHashMap<>();
        initHandler();
    }

    public AutoExpirationMap(int capacity) {
        cache = new ConcurrentHashMap<>(capacity);
        initHandler();
    }

    /**
     * Both comparisons are strict, so an entry exactly at its expiry or warning time waits for the
     * next run. The warned flag limits onWarn to once per entry, and a new put for the key starts
     * a fresh entry with the flag cleared.
     */
    private void purgeExpired() {
        long now = System.currentTimeMillis();
        for (Map.Entry<K, CacheEntry> entry : cache.entrySet()) {
            K key = entry.getKey();
            CacheEntry cacheEntry = entry.getValue();
            if (cacheEntry != null) {
                if (cacheEntry.expireTime < now) {
                    // Removing only if the mapped entry is still this exact one means that a value
                    // replaced by a concurrent put is neither removed nor reported as expired.
                    if (cache.remove(key, cacheEntry)) {
                        notifyExpired(key, cacheEntry.value);
                        uSDKLogger.d(LOG_PREFIX + "timeout key =  " + key);
                    }
                } else if (cacheEntry.warnTime < now && !cacheEntry.warned) {
                    notifyWarn(key, cacheEntry.value);
                    cacheEntry.warned = true;
                    uSDKLogger.d(LOG_PREFIX + "warn timeout key =  " + key);
                }
            }
        }
    }

    /**
     * Picks the earliest moment that matters. For an entry already past its warning time, that is
     * its expiry; otherwise it is its warning time. The result is capped at now plus five minutes.
     * Example: at now=0, an entry with warn 50000 and expire 60000 gives 50000, so the delay is
     * 50010. At the next run (now=50010) the warning has passed, so 60000 is used and the delay is
     * 10000.
     */
    private void scheduleNextPurge() {
        long now = System.currentTimeMillis();
        long messageTime = PURGE_PERIOD + now;
        // called through AbstractMap so the plain Set-returning keySet is used
        Set<K> keys = ((AbstractMap<K, CacheEntry>) cache).keySet();
        for (K key : keys) {
            CacheEntry cacheEntry = cache.get(key);
            if (cacheEntry != null) {
                if (cacheEntry.warnTime < now) {
                    if (cacheEntry.expireTime < messageTime) {
                        messageTime = cacheEntry.expireTime;
                    }
                } else if (cacheEntry.warnTime < messageTime) {
                    messageTime = cacheEntry.warnTime;
                }
            }
        }
        // The 10 ms margin makes the run land strictly after the target time, which the strict
        // comparisons in purgeExpired require. An expiry already in the past gives a negative
        // delay, which Handler treats as zero.
        messageTime += 10;
        // Dropping any pending run keeps a single scheduled purge, so each put replaces the
        // earlier schedule.
        handler.removeCallbacks(purgeRunnable);
        handler.postDelayed(purgeRunnable, (messageTime - now));
        uSDKLogger.d(LOG_PREFIX + "post runnable delay time " + (messageTime - now));
    }

    private void schedulePurge() {
        // Nothing is scheduled for an empty map, so the purge chain stops when the map empties and
        // restarts on the next put.
        if (cache.isEmpty()) return;
        if (cache.size() > ASYNC_SIZE_THRESHOLD) {
            new AsyncExecutor<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    scheduleNextPurge();
                    return null;
                }
            }.execute();
        } else {
            scheduleNextPurge();
        }
    }

    private void initHandler() {
        // The Handler is bound to the main looper, so the purge Runnable always starts on the main
        // thread, whatever thread called put.
        handler = new Handler(Looper.getMainLooper());
        purgeRunnable = () -> purgeTask();
    }

    private void purgeTask() {
        uSDKLogger.d(LOG_PREFIX + "run runnable map size " + cache.size());
        if (cache.isEmpty()) return;
        if (cache.size() > ASYNC_SIZE_THRESHOLD) {
            new AsyncExecutor<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    purgeExpired();
                    return null;
                }
            }.execute();
        } else {
            purgeExpired();
        }
        // When the purge runs in the background, scheduling starts without waiting for it, so the
        // next delay may be computed from entries that purge is about to remove.
        schedulePurge();
    }

    @Override
    public int size() {
        return cache.size();
    }

    @Override
    public boolean isEmpty() {
        return cache.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return cache.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // entry.value is never null because putWithWarnTime rejects null values.
        for (CacheEntry entry : cache.values()) {
            if (entry.value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public V get(Object key) {
        CacheEntry entry = cache.get(key);
        if (entry == null)
            return null;
        return entry.value;
    }

    @Override
    public V put(K key, V value) {
        return putWithTimeout(key, value, DEFAULT_TIMEOUT);
    }

    public V putWithTimeout(K key, V value, long expireTime) {
        return putWithWarnTime(key, value, expireTime, DEFAULT_WARN_RETENTION);
    }

    /**
     * expireTime and warnRetentionTime are durations in milliseconds, not timestamps. Example: at
     * t with 60000 and 10000, expiry is t+60000 and the warning is t+50000. A retention at least
     * as long as the lifetime puts the warning at or before now, so the first purge that runs
     * before expiry warns.
     */
    public V putWithWarnTime(K key, V value, long expireTime, long warnRetentionTime) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        CacheEntry entry = new CacheEntry();
        entry.expireTime = System.currentTimeMillis() + expireTime;
        entry.warnTime = entry.expireTime - warnRetentionTime;
        entry.warned = false;
        entry.value = value;
        // Replacing an existing key installs a fresh entry with warned false and returns the
        // previous value.
        CacheEntry cachedValue = cache.put(key, entry);
        uSDKLogger.d(LOG_PREFIX + "put key =  " + key);
        schedulePurge();
        if (cachedValue != null) {
            return cachedValue.value;
        }
        return null;
    }

    public abstract void onExpired(K key, V value);

    public abstract void onWarn(K key, V value);

    private void notifyExpired(K key, V value) {
        // The subclass callback is passed to TaskExecutor rather than run on the thread doing the
        // purge.
        TaskExecutor.getInstance().execute(() -> dispatchExpired(key, value));
    }

    private void dispatchExpired(Object key, Object value) {
        onExpired((K) key, (V) value);
    }

    private void notifyWarn(K key, V value) {
        TaskExecutor.getInstance().execute(() -> dispatchWarn(key, value));
    }

    private void dispatchWarn(Object key, Object value) {
        onWarn((K) key, (V) value);
    }

    @Override
    public V remove(Object key) {
        // Explicit removal reports nothing and leaves the pending purge scheduled. That run simply
        // finds fewer entries.
        CacheEntry value = cache.remove(key);
        if (value == null)
            return null;
        return value.value;
    }

    @Override
    public void putAll(Map m) {
        for (Object item : m.entrySet()) {
            Map.Entry<K, V> entry = (Map.Entry<K, V>) item;
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        // Clearing does not call onExpired for the dropped entries.
        cache.clear();
    }

    @Override
    public Set<K> keySet() {
        // Returns the backing map's key view, so removing a key through it removes the entry
        // itself.
        return ((AbstractMap<K, CacheEntry>) cache).keySet();
    }

    @Override
    public Collection<V> values() {
        // A copied snapshot: later changes to the map are not reflected in it.
        List<V> values = new ArrayList<>(cache.size());
        for (CacheEntry entry : cache.values()) {
            values.add(entry.value);
        }
        return values;
    }

    /**
     * Note: values in entrySet will not update while being enumerated.
     */
    @Override
    @Deprecated
    public Set<Entry<K, V>> entrySet() {
        // The entries are copied into a separate HashMap, so setValue on them never reaches the
        // cache.
        Map<K, V> container = new HashMap<K, V>(cache.size());
        Set<Entry<K, CacheEntry>> entries = cache.entrySet();
        for (Entry<K, CacheEntry> entry : entries) {
            container.put(entry.getKey(), entry.getValue().value);
        }
        return container.entrySet();
    }

    /**
     * Non-static so it can use the outer V. expireTime and warnTime are absolute
     * System.currentTimeMillis values.
     */
    private class CacheEntry {
        private long expireTime;
        private long warnTime;
        private V value;
        private boolean warned;
    }
}
