/*
 * A parsed notify that carries one state int and supplies its own handler through
 * getNotifyHandler. The handler it returns is a BluetoothStateNotifyHandler, and toString shows
 * only the state.
 */
package com.galdarix.uhome.usdk.base.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.BluetoothStateNotifyHandler;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * bluetooth_state_notify: the phone's Bluetooth state (0 off, 1 on, 2 turning on, 3 turning off,
 * 4 error).
 */
public class BluetoothStateChangedNotify extends BasicNotify {

    /**
     * The raw int state, stored as it comes, so values outside 0 to 4 are not rejected here.
     */
    @JsonKey(name = "state")
    private int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        // A new handler instance is created on every call, so no handler state is shared between
        // notifies.
        return new BluetoothStateNotifyHandler();
    }

    @Override
    public String toString() {
        return "BluetoothStateChangedNotify{state=" + state + '}';
    }
}
