/*
 * A Map backed by a ConcurrentHashMap whose entries can expire and be reported to the subclass
 * through onEntryExpired. put and putWithTimeout start a watcher on the main-thread poster that
 * re-checks a Timeout every half second. putWithTimeoutMillis instead posts one delayed check.
 * Both remove the entry only if the key still holds the same value, then call onEntryExpired on
 * TaskExecutor. Every other method forwards straight to the backing map, so putAll adds entries
 * that never expire.
 */
package com.galdarix.uhome.usdk.support;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.callback.MainThreadPoster;
import com.galdarix.uhome.usdk.timeout.CountdownTimeout;
import com.galdarix.uhome.usdk.timeout.Timeout;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// 支持自动过期的Map，条目过期可以通过回调通知到外部
public abstract class ExpiringMap<K, V> implements Map<K, V> {

    /**
     * Runs on TaskExecutor, after the entry has already been removed from the map.
     */
    public abstract void onEntryExpired(K key, V value);

    /**
     * 60000 ms, the timeout used by plain put.
     */
    private static final long defaultTimeout= 60 * 1000;

    /**
     * Polling period in milliseconds. With the default timeout, an entry is checked about 120
     * times before it expires.
     */
    private static final long checkInterval = 500;

    private ConcurrentHashMap<K, V> map;

    public ExpiringMap() {
        map = new ConcurrentHashMap<>();
    }

    public ExpiringMap(int initialCapacity) {
        map = new ConcurrentHashMap<>(initialCapacity);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public V put(K key, V value) {
        return putWithTimeout(key, value, new CountdownTimeout(defaultTimeout));
    }

    // 支持当条目过期时通过回调通知到调用者
    public V putWithTimeout(final K key, V value, final Timeout timeout) {
        // Nulls are refused before the map is touched, so no watcher is started for them.
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        V ret = map.put(key, value);
        // The watcher keeps polling while the key still maps to this value and stops as soon as the
        // key is gone or replaced, so remove() or clear() silently cancels expiry without a callback.
        ExpiryTask expiry = new ExpiryTask() {
            @Override
            public boolean shouldRepeat() {
                boolean repeat = false;
                // This is an identity comparison, so replacing the value with an equal but
                // different object also stops this watcher.
                if (map.get(key) == value) {
                    if (timeout.isTimeout()) {
                        // Only the caller whose remove succeeds dispatches, so a
                        // concurrent remove or a second watcher for the same key cannot notify
                        // twice.
                        if (map.remove(key, value)) {
                            dispatchExpired(key, value);
                        }
                    } else {
                        repeat = true;
                    }
                }
                return repeat;
            }
        };
        expiry.schedule();
        return ret;
    }

    // 支持当条目过期时通过回调通知到调用者 (时间段为毫秒)
    public V putWithTimeoutMillis(final K key, V value, long timeout) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        V ret = map.put(key, value);
        // A one-shot delayed check; it only expires the entry if the key still maps to this value.
        MainThreadPoster.getInstance().postDelayed(() -> expireKey(key, value), timeout);
        return ret;
    }

    private void expireKey(K key, V value) {
        if (map.remove(key, value)) {
            dispatchExpired(key, value);
        }
    }

    /**
     * Hands the notification to TaskExecutor instead of running it on the poster that detected the
     * expiry.
     */
    final void dispatchExpired(K k, V v) {
        TaskExecutor.getInstance().execute( () -> notifyExpired(k, v));
    }

    private void notifyExpired(Object k, Object v) {
        onEntryExpired((K) k, (V) v);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set keySet() {
        // The cast holds because ConcurrentHashMap extends AbstractMap. The set is a view of the
        // backing map.
        return ((AbstractMap) map).keySet();
    }

    @Override
    public Collection values() {
        return map.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    public abstract class ExpiryTask   implements Runnable {

        @Override
        public void run() {
            // schedule posts the first check immediately. Each true result re-posts after
            // checkInterval, and a false result ends the chain with a warning, which is also
            // logged after a normal expiry.
            if (shouldRepeat()) {
                MainThreadPoster.getInstance().postDelayed(this, checkInterval);
            } else {
                uSDKLogger.w("negative regular do!!");
            }
        }

        public abstract boolean shouldRepeat();

        public void schedule() {
            MainThreadPoster.getInstance().post(this);
        }
    }
}
