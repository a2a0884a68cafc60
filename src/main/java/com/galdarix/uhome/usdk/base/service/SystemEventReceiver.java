/*
 * Singleton broadcast receiver that turns screen-on and screen-off intents into onPowerChanged
 * calls on each non-null StateListener returned by ApiManager. It remembers the last screen state
 * for isScreenOn. The flag starts true, so it reads as on until a screen-off broadcast is handled.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ApiManager;
import com.galdarix.uhome.usdk.base.api.StateListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SystemEventReceiver extends BroadcastReceiver {

    /**
     * Atomic because onReceive writes it on the broadcast thread while isScreenOn may be read from
     * other threads.
     */
    private AtomicBoolean screenOn = new AtomicBoolean(true);

    //*************************************************************************************************
    //     单例
    //*************************************************************************************************

    private SystemEventReceiver() {}

    public static SystemEventReceiver getInstance() {
        return ReceiverHolder.INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        uSDKLogger.d("SystemEventReceiver.onReceive " + action);

        List<StateListener> listeners = ApiManager.getInstance().getListeners();
        // The flag is set inside the loop, so with no listeners a screen broadcast leaves it
        // unchanged; any other action is only logged.
        for (StateListener listener : listeners) {
            if (listener == null)
                continue;

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn.set(true);
                listener.onPowerChanged(true);

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn.set(false);
                listener.onPowerChanged(false);
            }
        }
    }

    public boolean isScreenOn() {
        return screenOn.get();
    }

    private static class ReceiverHolder {
        private static SystemEventReceiver INSTANCE = new SystemEventReceiver();
    }
}
