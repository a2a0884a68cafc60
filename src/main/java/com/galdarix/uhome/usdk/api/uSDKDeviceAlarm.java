/*
 * Copies an existing DeviceAlarm's name and value into a new alarm of this type; a null alarm
 * throws.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceAlarm;

/**
 * 设备的报警类
 *
 */
public class uSDKDeviceAlarm extends DeviceAlarm {

    /**
     * 构造设备的报警属性
     *
     * @param alarm 设备的报警
     */
    public uSDKDeviceAlarm(final DeviceAlarm alarm) {
        super(alarm.getName(), alarm.getValue());
    }
}
