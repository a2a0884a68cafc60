/*
 * Three SDK lifecycle stages, which SmartDeviceManager.getState reports from the service.
 */
package com.galdarix.uhome.smart.api;

public enum SmartState {
    STATE_UNSTART,
    STATE_STARTING,
    STATE_STARTED
}
