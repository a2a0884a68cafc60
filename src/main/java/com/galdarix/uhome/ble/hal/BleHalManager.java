/*
 * Forwards every native BLE call unchanged to the one BleHalImpl this singleton owns; respFunc and
 * ctx are passed through as opaque handles and are never read here.
 */
package com.galdarix.uhome.ble.hal;

/**
 * JNI-facing entry of the BLE HAL: each native request, with its respFunc and ctx handles, goes to
 * the matching BleHalImpl method, which reports back through BleHalDispatcher.
 */
public class BleHalManager {

    private BleHalImpl bleHal;

    private BleHalManager() {
        bleHal = new BleHalImpl();
    }

    /**
     * The holder class builds the manager, and with it its BleHalImpl, on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static BleHalManager instance = new BleHalManager();
    }

    public static BleHalManager getInstance() {
        return InstanceHolder.instance;
    }

    public void startSearch(long respFunc, long ctx) {
        bleHal.startSearch(respFunc, ctx);
    }

    /**
     * The native side passes no handles here, unlike the other calls.
     */
    public void stopSearch() {
        bleHal.stopSearch();
    }

    public void connect(String address, long respFunc, long ctx) {
        bleHal.connect(address, respFunc, ctx);
    }

    public void disconnect(String address, long respFunc, long ctx) {
        bleHal.disconnect(address, respFunc, ctx);
    }

    public void readCharacteristic(String address, String service, String character, long respFunc, long ctx) {
        bleHal.readCharacteristic(address, service, character, respFunc, ctx);
    }

    public void writeCharacteristic(String address, String service, String character, byte[] data,
                                    long respFunc, long ctx) {
        bleHal.writeCharacteristic(address, service, character, data, respFunc, ctx);
    }

    public void setDevConnectStateListener(String address, long respFunc, long ctx) {
        bleHal.setDevConnectStateListener(address, respFunc, ctx);
    }

    /**
     * Without handles nobody is left to receive the values, so notification is switched off, as
     * zero handles remove the other HAL listeners too.
     */
    public void disableCharacteristicNotification(String address, String service, String character) {
        bleHal.disableNotification(address, service, character);
    }

    public void enableCharacteristicNotification(String address, String service, String character,
                                                 long respFunc, long ctx) {
        bleHal.enableNotification(address, service, character, respFunc, ctx);
    }

    public void registerBtStateListener(long respFunc, long ctx) {
        bleHal.registerBleStateListener(respFunc, ctx);
    }
}
