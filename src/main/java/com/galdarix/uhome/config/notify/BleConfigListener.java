/*
 * Callback that receives the sn, state and error of each BLE configuration progress update.
 */
package com.galdarix.uhome.config.notify;

public interface BleConfigListener {

    void notifyBleConfigProcess(int sn, int state, int error);

}
