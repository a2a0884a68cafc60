package com.galdarix.uhome.ble.hal.dispatch;

/**
 * Per-device BLE requests from the native layer, each keyed by the device address string; most
 * also carry the native respFunc and ctx handles as long values.
 */
public interface DeviceEventListener {
    void disableNotification(String address, String service, String character);

    void disconnect(String address, long respFunc, long ctx);

    void setDevConnectStateListener(String address, long respFunc, long ctx);

    void connect(String address, long respFunc, long ctx);

    void disableIndication(String address, String service, String character);

    void enableNotification(String address, String service,
                                 String character, long respFunc, long ctx);

    /**
     * The value read goes back with respFunc and ctx, not as a return value.
     */
    void readCharacteristic(String address, String service,
                              String character, long respFunc, long ctx);

    void writeCharacteristic(String address, String service, String character,
                                 byte[] value, long respFunc, long ctx);

    void enableIndication(String address, String service,
                             String character, long respFunc, long ctx);

    /**
     * Writes without a response, so no reply goes back for respFunc and ctx.
     */
    void writeCharacteristicNoRsp(String address, String service,
                                String character, byte[] value, long respFunc, long ctx);

    void readDescriptor(String address, String service,
                              String character, String descriptor, long respFunc, long ctx);

    void writeDescriptor(String address, String service, String character,
                             String descriptor, byte[] value, long respFunc, long ctx);
}
