/*
 * Adapts the platform GATT callbacks for one connection. Most callbacks are logged with their
 * status and passed to the GattEventListener given at construction, without the BluetoothGatt
 * argument. Characteristic change notifications take a different path and go out as an Intent
 * broadcast limited to the app's own package. Read and write callbacks attach the value currently
 * held by the characteristic or descriptor object.
 */
package com.galdarix.uhome.ble.hal.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.dispatch.GattEventListener;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.UUID;

@TargetApi(18)
public class GattCallbackForwarder extends BluetoothGattCallback {

    private GattEventListener listener;

    public GattCallbackForwarder(GattEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        uSDKLogger.d("BLE", "HAL", "----->  onConnectionStateChange %d", status);
        listener.onConnectionStateChange(status, newState);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onMtuChanged %d", status);
        listener.onMtuChanged(mtu, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onServicesDiscovered %d", status);
        listener.onServicesDiscovered(status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicRead %d", status);
        // The value comes from getValue on the characteristic object at callback time and goes to
        // the listener as a separate argument; the write callback below does the same.
        listener.onCharacteristicRead(characteristic, status, characteristic.getValue());
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicWrite %d", status);
        listener.onCharacteristicWrite(characteristic, status, characteristic.getValue());
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onDescriptorWrite %d", status);
        // Unlike descriptor reads, a descriptor write passes no value to the listener.
        listener.onDescriptorWrite(descriptor, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        uSDKLogger.d("BLE", "HAL", "----->  onDescriptorRead %d", status);
        listener.onDescriptorRead(descriptor, status, descriptor.getValue());
    }

    /**
     * Notifications never reach the listener; they are rebuilt into a broadcast keyed by device
     * address, service UUID and characteristic UUID.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        uSDKLogger.d("BLE", "HAL", "----->  onCharacteristicChanged");
        broadcastCharacteristicChanged(gatt.getDevice().getAddress(),
                characteristic.getService().getUuid(), characteristic.getUuid(), characteristic.getValue());
    }

    private void broadcastCharacteristicChanged(String address, UUID uuidService, UUID uuidCharacteristic, byte[] value) {
        uSDKLogger.d("BLE", "HAL", "broadcastCharacterChanged  %s.", uuidService);

        // The action and extra keys must match what receivers look up; both UUIDs are sent as
        // strings in the standard UUID.toString form.
        Intent intent = new Intent("action.character_changed");
        intent.putExtra("extra.address", address);
        intent.putExtra("extra.service.uuid", uuidService.toString());
        intent.putExtra("extra.character.uuid", uuidCharacteristic.toString());
        intent.putExtra("extra.byte.value", value);
        // Without a context from ServiceConfig, the notification is only logged and lost.
        // setPackage keeps delivery within this app's package.
        Context context = ServiceConfig.getInstance().getContext();
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            uSDKLogger.e("BLE", "HAL", "broadcastCharacterChanged failed");
        }

    }

}
