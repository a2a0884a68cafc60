/*
 * Switches the update mode of one characteristic: run picks indication or notification from the
 * flag, and success comes only through onDescriptorWrite, not from the set call. A false return
 * from the set call fails the request at once with ERR_INTERNAL.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Turns notification (or indication) of one characteristic on or off; done once the client
 * configuration descriptor is written.
 */
public class NotificationRequest extends BleRequest {

    private String serUuid;
    private String chUuid;
    private boolean enable;
    /**
     * Chooses indication over notification; the four-argument constructor passes false.
     */
    private boolean indication;

    public NotificationRequest(String serUuid, String chUuid, boolean enable,
                               ICallback<Bundle> callback) {
        this(serUuid, chUuid, enable, false, callback);
    }

    public NotificationRequest(String serUuid, String chUuid, boolean enable, boolean indication,
                               ICallback<Bundle> callback) {
        super(callback);
        this.serUuid = serUuid;
        this.chUuid = chUuid;
        this.enable = enable;
        this.indication = indication;
    }

    @Override
    void run() {
        // When checkReady fails, no set call is made.
        if (!checkReady()) {
            return;
        }
        boolean ret = indication ? gatt.setCharacteristicIndication(toUuid(serUuid), toUuid(chUuid), enable)
                : gatt.setCharacteristicNotification(toUuid(serUuid), toUuid(chUuid), enable);
        if (!ret) {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int result) {
        if (result == BluetoothGatt.GATT_SUCCESS) {
            notifySuccess(null);
        } else {
            notifyError(ErrorConst.ERR_INTERNAL);
        }
    }
}
