/*
 * Registers for adapter state changes using a native callback handle and context handle.
 */
package com.galdarix.uhome.ble.hal.api;

public interface StateRegistrar {

    void registerBleStateListener(long respFunc, long ctx);
}
