package com.galdarix.uhome.ble.hal.scan;

/**
 * Gives a listener an event signal and pairs of wall-clock and device times.
 */
public interface ClockListener {

    void onEvent();

    void onTimePair(long wallClock, long blunoTime);
}
