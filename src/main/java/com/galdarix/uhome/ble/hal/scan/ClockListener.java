package com.galdarix.uhome.ble.hal.scan;

/**
 * Starts and stops the BLE device search; the search results go back with the respFunc and ctx
 * handles given at the start.
 */
public interface ClockListener {

    void stopSearch();

    void startSearch(long respFunc, long ctx);
}
