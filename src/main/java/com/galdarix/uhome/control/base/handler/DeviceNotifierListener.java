/*
 * Callback contract fed by ControlBaseNotifier: one method per notification kind, state changes
 * carrying a status and error number, alarm and attribute changes carrying the subdevice list and
 * converted values.
 */
package com.galdarix.uhome.control.base.handler;

import com.galdarix.uhome.control.base.api.DeviceAlarm;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;

import java.util.List;

public interface DeviceNotifierListener {

    void onDevStateChange(String proName, String devId, DeviceStatus status, int errNo);

    void onDevAlarmChange(String proName, String devId, List<Integer> subdeviceList, List<DeviceAlarm> alarm);

    void onDevAttrChange(String proName, String devId, List<Integer> subdeviceList, List<DeviceAttribute> data);

}
