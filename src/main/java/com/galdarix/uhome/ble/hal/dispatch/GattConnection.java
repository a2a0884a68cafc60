/*
 * Wraps the GATT link to one BLE device. It opens and closes the connection, looks up
 * characteristics and descriptors by UUID, and starts reads, writes and notification changes on
 * them; each of these returns only whether the operation was started. Results arrive through the
 * GattEventListener methods, which update the state field and pass each event on to the single
 * listener, if one is set. A successful connection sets state 1, a successful MTU change 2, and a
 * successful service discovery 4; discovery also caches the service list and broadcasts a
 * connected state. close releases the handle, sets state 0 and broadcasts a disconnected state.
 */
package com.galdarix.uhome.ble.hal.dispatch;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;

import com.galdarix.library.json.JsonArray;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.DeviceUtils;
import com.galdarix.uhome.ble.BleConstants;
import com.galdarix.uhome.ble.hal.scan.GattCallbackForwarder;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.List;
import java.util.UUID;

/**
 * API 18 is the level that added the BluetoothGatt API used here; the later calls TRANSPORT_LE and
 * requestMtu are guarded by runtime checks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class GattConnection implements GattEventListener {

    /**
     * Resolved once from the address in the constructor and never replaced.
     */
    private BluetoothDevice device;
    /**
     * Non-null only between a successful connect and close; every operation checks it before use.
     */
    private BluetoothGatt bluetoothGatt;
    // 0 disconnected, 1 connected, 2 MTU requested, 3 MTU request failed, 4 ready
    private volatile int state;
    /**
     * Only one listener at a time. When it is null, events still update state but are not passed
     * on.
     */
    private GattEventListener listener;
    /**
     * Snapshot taken from getServices on a successful discovery; close does not clear it.
     */
    private List<BluetoothGattService> services;

    /**
     * getRemoteDevice also throws IllegalArgumentException for an address that is not a valid
     * Bluetooth address.
     */
    GattConnection(String addr) {
        BluetoothAdapter bluetoothAdapter = BluetoothUtil.getBluetoothAdapter();
        if (bluetoothAdapter == null) {
            throw new IllegalStateException("ble adapter null");
        }
        device = bluetoothAdapter.getRemoteDevice(addr);
    }

    private void refreshServices() {
        services = bluetoothGatt.getServices();
    }

    /**
     * Call only after a successful service discovery has filled the cached list. The result is a
     * JSON array of services, each with "uuid" and "characters"; each characteristic has "uuid"
     * and "descriptors", and each descriptor has "uuid", "value" and "value_len". A descriptor
     * with a null value gives an empty string and a value_len of 0.
     */
    public String getServicesInfo() {
        JsonArray services = new JsonArray();
        for (BluetoothGattService service : this.services) {
            JsonObject serObj = new JsonObject();
            serObj.put("uuid", service.getUuid());
            JsonArray characters = new JsonArray();
            List<BluetoothGattCharacteristic> bcs = service.getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : bcs) {
                JsonObject characterObj = new JsonObject();
                characterObj.put("uuid", gattCharacteristic.getUuid());
                JsonArray descriptors = new JsonArray();
                List<BluetoothGattDescriptor> bds = gattCharacteristic.getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : bds) {
                    JsonObject descriptorObj = new JsonObject();
                    descriptorObj.put("uuid", gattDescriptor.getUuid());
                    byte[] value = gattDescriptor.getValue();
                    if (value == null) {
                        value = new byte[]{};
                    }
                    // The descriptor's raw value is Base64 encoded before becoming the string;
                    // value_len is the raw byte length.
                    descriptorObj.put("value", Base64.encodeToString(value, Base64.NO_WRAP));
                    descriptorObj.put("value_len", value.length);
                    descriptors.add(descriptorObj);
                }
                characterObj.put("descriptors", descriptors);
                characters.add(characterObj);
            }
            serObj.put("characters", characters);
            services.add(serObj);
        }
        return services.toJsonString();
    }

    private BluetoothGattCharacteristic findCharacteristicInServices(UUID ser,
                                                                     UUID character) {
        if (services == null) {
            return null;
        }
        for (BluetoothGattService service : services) {
            if (ser == service.getUuid()) {
                return service.getCharacteristic(character);
            }
        }
        return null;
    }

    /**
     * The cached list is searched only when both UUIDs are given; otherwise, or on a miss, the
     * live BluetoothGatt is asked. Returns null when neither finds the characteristic, and every
     * caller then returns false.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID ser, UUID character) {
        BluetoothGattCharacteristic characteristic = null;
        if (ser != null && character != null) {
            characteristic = findCharacteristicInServices(ser, character);
        }
        if (characteristic == null && bluetoothGatt != null) {
            BluetoothGattService gattService = bluetoothGatt.getService(ser);
            if (gattService != null) {
                characteristic = gattService.getCharacteristic(character);
            }
        }
        return characteristic;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Only a success status together with STATE_CONNECTED counts as connected. Any other
     * combination, including a normal disconnect or a failed status, goes through close(). The
     * listener then hears a GATT_SUCCESS/STATE_DISCONNECTED pair built by close rather than the
     * original status.
     */
    @Override
    public void onConnectionStateChange(int status, int newState) {
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
            setState(1);
            if (listener != null) {
                listener.onConnectionStateChange(status, newState);
            }
        } else {
            close();
        }
    }

    /**
     * A failed MTU change leaves state as it was. The listener is told either way and can record
     * the failure through markRequestFailed.
     */
    @Override
    public void onMtuChanged(int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setState(2);
        }
        if (listener != null) {
            listener.onMtuChanged(mtu, status);
        }
    }

    /**
     * The list is refreshed before state becomes 4, so anyone who reads READY finds the services
     * cached. The connected broadcast is sent only on success.
     */
    @Override
    public void onServicesDiscovered(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            refreshServices();
            setState(4);
            broadcastConnectState(BluetoothProfile.STATE_CONNECTED);
        }
        if (listener != null) {
            listener.onServicesDiscovered(status);
        }
    }

    /**
     * This and the three callbacks below only forward to the listener; they never touch state.
     */
    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic ch, int status, byte[] value) {
        if (listener != null) {
            listener.onCharacteristicRead(ch, status, value);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic ch, int status, byte[] value) {
        if (listener != null) {
            listener.onCharacteristicWrite(ch, status, value);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int status, byte[] value) {
        if (listener != null) {
            listener.onDescriptorRead(descriptor, status, value);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        if (listener != null) {
            listener.onDescriptorWrite(descriptor, status);
        }
    }

    /**
     * Returns true without reconnecting when a handle already exists. The connection itself
     * completes later in onConnectionStateChange, so true means only that the attempt started.
     * autoConnect is false, which requests a direct connection. This object goes to
     * GattCallbackForwarder, which is passed to the platform as the callback.
     */
    public boolean connect() {
        uSDKLogger.d("BLE", "HAL", "-----> openGatt.");
        if (bluetoothGatt != null) {
            uSDKLogger.e("BLE", "HAL", "-----> openGatt failed, mBluetoothGatt is null");
            return true;
        }
        Context context = ServiceConfig.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("BLE", "HAL", "-----> openGatt failed, context is null.");
            return false;
        }
        BluetoothGattCallback callback = new GattCallbackForwarder(this);
        // Where supported, TRANSPORT_LE forces an LE link on dual-mode devices.
        if (DeviceUtils.supportsGattTransport()) {
            bluetoothGatt = device.connectGatt(context,
                    false, callback, BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(context, false, callback);
        }
        return bluetoothGatt != null;
    }

    /**
     * Each call notifies the listener and broadcasts, even when the handle is already null, so a
     * repeated close reports disconnection again.
     */
    public void close() {
        uSDKLogger.d("BLE", "HAL", "-----> closeGatt.");
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        if (listener != null) {
            listener.onConnectionStateChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
        setState(0);
        broadcastConnectState(BluetoothProfile.STATE_DISCONNECTED);
    }

    /**
     * The result arrives in onServicesDiscovered; false means the discovery could not be started.
     */
    public boolean discoverServices() {
        uSDKLogger.d("BLE", "HAL", "-----> discoverService.");
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> discoverService failed, mBluetoothGatt is null");
            return false;
        }
        return bluetoothGatt.discoverServices();
    }

    public int getState() {
        return state;
    }

    /**
     * The names follow the state numbers listed on the field; any other value gives "Un".
     */
    public String getStateName() {
        String name;
        switch (state) {
            case 0:
                name = "DISCONNECTED";
                break;

            case 1:
                name = "CONNECTED";
                break;

            case 2:
                name = "REQUESTED";
                break;

            case 3:
                name = "REQUEST_FAILED";
                break;

            case 4:
                name = "READY";
                break;

            default:
                name = "Un";
                break;
        }
        return name;
    }

    public void setListener(GattEventListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only when the caller is the one registered, so a finishing request
     * cannot detach a newer request's listener.
     */
    public void removeListener(GattEventListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * requestMtu exists only from Lollipop on. Below that, success is reported at once with 23,
     * the BLE default ATT MTU: state becomes 2 and the listener is called on this thread before
     * true is returned. Otherwise the outcome comes later in onMtuChanged.
     */
    public boolean requestMtu(int mtu) {
        uSDKLogger.d("BLE", "HAL", "-----> requestMtu.");
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> requestMtu failed, mBluetoothGatt is null");
            return false;
        }
        if (!BluetoothUtil.isAboveLollipop()) {
            uSDKLogger.w("BLE", "HAL", "this device not support request Mtu!!!");
            setState(2);
            if (listener != null) {
                listener.onMtuChanged(23, BluetoothGatt.GATT_SUCCESS);
            }
            return true;
        }
        return bluetoothGatt.requestMtu(mtu);
    }

    /**
     * onMtuChanged never sets this state itself, so it is up to the caller after a failed MTU
     * change.
     */
    public void markRequestFailed() {
        setState(3);
    }

    /**
     * Returns false when the characteristic cannot be found or there is no connection. Otherwise
     * it returns the stack's answer, and the value arrives in onCharacteristicRead.
     */
    public boolean readCharacteristic(UUID serUuid, UUID chUuid) {
        uSDKLogger.d("BLE", "HAL", "-----> readCharacteristic　%s .", chUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(serUuid, chUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readCharacteristic failed, characteristic is null");
            return false;
        }
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readCharacteristic failed, mBluetoothGatt is null");
            return false;
        }
        return bluetoothGatt.readCharacteristic(characteristic);
    }

    public boolean writeCharacteristic(UUID serUuid, UUID chUuid, byte[] value) {
        uSDKLogger.d("BLE", "HAL", "-----> writeCharacteristic %s.", chUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(serUuid, chUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristic failed, characteristic is null");
            return false;
        }
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristic failed, mBluetoothGatt is null");
            return false;
        }
        // A null value is written as an empty array.
        characteristic.setValue(value != null ? value : new byte[]{});
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * The descriptor must exist on the found characteristic; otherwise false is returned before
     * the connection is checked.
     */
    public boolean readDescriptor(UUID ser, UUID character, UUID descUuid) {
        uSDKLogger.d("BLE", "HAL", "-----> readDescriptor %s.", descUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(ser, character);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, characteristic is null");
            return false;
        }
        BluetoothGattDescriptor gattDescriptor = characteristic.getDescriptor(descUuid);
        if (gattDescriptor == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, gattDescriptor is null");
            return false;
        }
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> readDescriptor failed, mBluetoothGatt is null");
            return false;
        }
        return bluetoothGatt.readDescriptor(gattDescriptor);
    }

    public boolean writeDescriptor(UUID ser, UUID character, UUID descUuid, byte[] value) {
        uSDKLogger.d("BLE", "HAL", "-----> writeDescriptor %s.", descUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(ser, character);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, characteristic is null");
            return false;
        }
        BluetoothGattDescriptor gattDescriptor = characteristic.getDescriptor(descUuid);
        if (gattDescriptor == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, gattDescriptor is null");
            return false;
        }
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeDescriptor failed, mBluetoothGatt is null");
            return false;
        }
        gattDescriptor.setValue(value != null ? value : new byte[]{});
        return bluetoothGatt.writeDescriptor(gattDescriptor);
    }

    /**
     * Sets WRITE_TYPE_NO_RESPONSE on the characteristic object before the write is started.
     */
    public boolean writeCharacteristicNoResponse(UUID serUuid, UUID chUuid, byte[] value) {
        uSDKLogger.d("BLE", "HAL", "-----> writeCharacteristicWithNoRsp %s.", chUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(serUuid, chUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristicWithNoRsp failed, characteristic is null");
            return false;
        }
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> writeCharacteristicWithNoRsp failed, mBluetoothGatt is null");
            return false;
        }
        characteristic.setValue(value != null ? value : new byte[]{});
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Runs in two steps: the local notification registration, then a write of the client
     * configuration descriptor through writeDescriptor. If the descriptor is missing or its write
     * cannot start, false is returned but the local registration stays as set. Completion is
     * reported in onDescriptorWrite.
     */
    public boolean setCharacteristicNotification(UUID serUuid, UUID chUuid, boolean enabled) {
        uSDKLogger.d("BLE", "HAL", "-----> setCharacteristicNotification %s", chUuid);
        BluetoothGattCharacteristic characteristic = findCharacteristic(serUuid, chUuid);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, characteristic is null");
            return false;
        }
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, mBluetoothGatt is null");
            return false;
        }
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicNotification failed, setCharacteristicNotification return false.");
            return false;
        }
        byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        return writeDescriptor(serUuid, chUuid, BleConstants.CLIENT_CHARACTERISTIC_CONFIG, value);
    }

    /**
     * Same two steps as setCharacteristicNotification, but enabling writes the indication value.
     * Disabling writes DISABLE_NOTIFICATION_VALUE, which clears the configuration descriptor.
     */
    public boolean setCharacteristicIndication(UUID ser, UUID character, boolean enabled) {
        uSDKLogger.d("BLE", "HAL", "----->  setCharacteristicIndication %s", character);
        BluetoothGattCharacteristic characteristic = findCharacteristic(ser, character);
        if (characteristic == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicIndication failed, characteristic is null");
            return false;
        }
        if (bluetoothGatt == null) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicIndication failed, mBluetoothGatt is null");
            return false;
        }
        if (!bluetoothGatt.setCharacteristicNotification(characteristic, enabled)) {
            uSDKLogger.e("BLE", "HAL", "-----> setCharacteristicIndication failed, setCharacteristicNotification return false.");
            return false;
        }
        byte[] value = enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE :
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        return writeDescriptor(ser, character, BleConstants.CLIENT_CHARACTERISTIC_CONFIG, value);
    }

    /**
     * Called with STATE_CONNECTED after a successful discovery and with STATE_DISCONNECTED on
     * every close. Nothing is sent when no context is available.
     */
    private void broadcastConnectState(int state) {
        uSDKLogger.d("BLE", "HAL", "broadcastConnectState %d", state);
        // Sent to this app only, carrying the device address and the profile state constant.
        Intent intent = new Intent("action.connect_state_changed");
        intent.putExtra("extra.address", device.getAddress());
        intent.putExtra("extra.state", state);
        Context context = ServiceConfig.getInstance().getContext();
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } else {
            uSDKLogger.d("BLE", "HAL", "broadcastConnectState failed");
        }
    }
}
