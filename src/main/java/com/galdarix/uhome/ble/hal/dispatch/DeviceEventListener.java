package com.galdarix.uhome.ble.hal.dispatch;

/**
 * Per-device event callbacks, each keyed by the device address string and carrying status codes as
 * long values.
 */
public interface DeviceEventListener {
    void onServiceFound(String deviceUuid, String serviceUuid, String errorMsg);

    void onMtuChanged(String deviceUuid, long mtu, long status);

    void onTimeout(String deviceUuid, long type, long status);

    void onConnectionChanged(String deviceUuid, long state, long status);

    void onServiceLost(String deviceUuid, String serviceUuid, String characterUuid);

    void onCharacteristicChanged(String deviceUuid, String serviceUuid,
                                 String characterUuid, long code, long status);

    /**
     * The read result arrives as a long, not as the raw bytes.
     */
    void onCharacteristicRead(String deviceUuid, String serviceUuid,
                              String characterUuid, long data, long status);

    void onCharacteristicWritten(String deviceUuid, String serviceUuid, String characterUuid,
                                 byte[] data, long code, long status);

    void onDescriptorChanged(String deviceUuid, String serviceUuid,
                             String characterUuid, long code, long status);

    /**
     * Notification payload bytes come with a code and a status.
     */
    void onNotificationReceived(String deviceUuid, String serviceUuid,
                                String characterUuid, byte[] data, long code, long status);

    void onDescriptorRead(String deviceUuid, String serviceUuid,
                              String characterUuid, String descriptorUuid, long data, long status);

    void onDescriptorWritten(String deviceUuid, String serviceUuid, String characterUuid,
                             String descriptorUuid, byte[] data, long code, long status);
}
