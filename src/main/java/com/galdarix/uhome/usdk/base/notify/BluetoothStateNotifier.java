/*
 * Keeps a list of Bluetooth state listeners and fans out each state change to them through
 * dispatchToMainThread. Listeners are only added, never removed, in this class. The list is
 * synchronized, and notifyNotifiers copies it under its lock so listeners can still be added while
 * a dispatch is calling out.
 */
package com.galdarix.uhome.usdk.base.notify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 蓝牙状态通知器
 */
public class BluetoothStateNotifier extends NotifyDispatcher {

    public static BluetoothStateNotifier getInstance() {
        return BluetoothStateNotifierHolder.INSTANCE;
    }

    private BluetoothStateNotifier() {
    }

    private static class BluetoothStateNotifierHolder {

        private static BluetoothStateNotifier INSTANCE = new BluetoothStateNotifier();

    }

    private final List<BluetoothStateListener> notifiers = Collections.synchronizedList(new ArrayList<>());

    public void addNotifier(BluetoothStateListener notifier) {
        // Null listeners are ignored, but the same listener can be added twice and is then
        // notified twice for every state.
        if (notifier != null) {
            notifiers.add(notifier);
        }
    }

    public void dispatchBtState(int state) {
        dispatchToMainThread(() -> notifyNotifiers(state));
    }

    private void notifyNotifiers(int state) {
        List<BluetoothStateListener> readyToNotify;
        synchronized (notifiers) {
            // The loop runs over this snapshot outside the lock, so a listener added during a
            // dispatch is first notified on the next state.
            readyToNotify = new ArrayList<>(notifiers);
        }

        Iterator<BluetoothStateListener> iterator = readyToNotify.iterator();
        while (iterator.hasNext()) {
            BluetoothStateListener listener = iterator.next();
            listener.notifyBtStateChanged(state);
        }

    }

}
