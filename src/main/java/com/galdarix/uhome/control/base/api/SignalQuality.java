/*
 * Four signal levels, with ordinal() running 0 (WEAK) to 3 (STRONG) in declared order.
 */
package com.galdarix.uhome.control.base.api;

/**
 * 网络信号强度
 *
 */

public enum SignalQuality {

    WEAK, MIDDLE, GOOD, STRONG
}
