/*
 * Process-wide singleton that fans BLE configuration progress out to every BleConfigListener added
 * through addNotifier. BleConfigProcessHandler feeds it the values of each parsed notification.
 * Delivery is posted through dispatchToMainThread, so listeners run there rather than on the
 * caller's thread.
 */
package com.galdarix.uhome.config.notify;

import com.galdarix.uhome.usdk.base.notify.NotifyDispatcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleConfigDispatcher extends NotifyDispatcher {

    /**
     * CopyOnWriteArrayList lets notifyListeners iterate a snapshot while other threads add
     * listeners, without locking.
     */
    private List<BleConfigListener> notifiers = new CopyOnWriteArrayList<>();

    public static BleConfigDispatcher getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder is initialised on the first getInstance call, and class initialisation runs once,
     * so only one instance is ever created.
     */
    private static class InstanceHolder {
        private static BleConfigDispatcher INSTANCE = new BleConfigDispatcher() ;
    }

    private BleConfigDispatcher() {
    }

    public void addNotifier(BleConfigListener notifier) {
        // Null is skipped; duplicates are not, so a listener added twice is called twice per
        // update.
        if (notifier != null) {
            this.notifiers.add(notifier);
        }
    }

    public void dispatchBleConfigProcess(int sn, int state, int error) {
        dispatchToMainThread(() -> notifyListeners(sn, state, error));
    }

    private void notifyListeners(int sn, int state, int error) {
        for (BleConfigListener notifier : notifiers) {
            notifier.notifyBleConfigProcess(sn, state, error);
        }
    }

}
