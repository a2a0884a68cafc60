/*
 * Callback that also receives value notifications for a given address, service and characteristic.
 */
package com.galdarix.uhome.ble.hal;

import com.galdarix.uhome.usdk.base.api.ICallback;

public interface NotifyCallback <R> extends ICallback<R> {

    void onNotify(String address, String serviceUUID, String characterUUID, byte[] notifyValue);
}
