/*
 * Receives GATT results already taken from the platform callback. GattConnection implements it to
 * update its own state, then passes each event on to one registered listener of this same type.
 */
package com.galdarix.uhome.ble.hal.dispatch;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattEventListener {

    void onServicesDiscovered(int status);

    void onConnectionStateChange(int status, int newState);

    void onCharacteristicRead(BluetoothGattCharacteristic ch, int result, byte[] data);

    void onDescriptorWrite(BluetoothGattDescriptor descriptor, int result);

    void onDescriptorRead(BluetoothGattDescriptor descriptor, int result, byte[] data);

    void onMtuChanged(int mtu, int status);

    void onCharacteristicWrite(BluetoothGattCharacteristic ch, int result, byte[] sent);

}
