/*
 * Keeps fixed BLE values in a class that can't be instantiated.
 */
package com.galdarix.uhome.ble;

import java.util.UUID;

/**
 * Fixed BLE values shared by the HAL classes.
 */
public final class BleConstants {

    /**
     * Private, so the class only serves its constants.
     */
    private BleConstants() {
    }

    /**
     * Client Characteristic Configuration descriptor (0x2902): writing it turns notifications or
     * indications of its characteristic on or off at the remote device.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
