/*
 * JSON model of a configuration progress push: the three int fields come from the keys sn, state
 * and error, and getNotifyHandler supplies a BleConfigProcessHandler for the parsed instance.
 */
package com.galdarix.uhome.config.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.config.notify.BleConfigProcessHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * ble_config_progress_notify: progress of a BLE configuration, with the sn of the request it
 * belongs to, the current state and an error code.
 */
public class BleConfigProcessNotify extends BasicNotify {

    /**
     * Being an int, an unset value reads as 0, the same as a real sn of 0.
     */
    @JsonKey(name = "sn")
    private int sn;

    @JsonKey(name = "state")
    private int state;

    @JsonKey(name = "error")
    private int error;

    /**
     * Leaves every field at 0 until it is set.
     */
    public BleConfigProcessNotify() {
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    @Override
    protected NotifyHandler getNotifyHandler() {
        return new BleConfigProcessHandler();
    }

    @Override
    public String toString() {
        return "BleConfigProcessNotify{" +
                "sn=" + sn +
                ", state=" + state +
                ", error=" + error +
                '}';
    }
}
