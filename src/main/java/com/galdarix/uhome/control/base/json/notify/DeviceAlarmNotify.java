/*
 * Holds a device alarm notification whose fields are filled from the JSON keys named in the
 * JsonKey annotations: a list of alarms and a list of integer sub-device ids, on top of the fields
 * BasicDeviceNotify holds. It routes its own handling to AlarmNotifyHandler.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.handler.AlarmNotifyHandler;
import com.galdarix.uhome.control.base.json.Alarm;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

import java.util.List;

public class DeviceAlarmNotify extends BasicDeviceNotify {

  @JsonKey(name = "alarms")
  private List<Alarm> alarms;

  @JsonKey(name = "subdeviceList")
  private List<Integer> subdeviceList;

  protected DeviceAlarmNotify() {
    super();
  }

  public List<Alarm> getAlarms() {
    return alarms;
  }

  public void setAlarms(List<Alarm> alarms) {
    this.alarms = alarms;
  }

  public List<Integer> getSubdeviceList() {
    return subdeviceList;
  }

  public void setSubdeviceList(List<Integer> subdeviceList) {
    this.subdeviceList = subdeviceList;
  }

  /**
   * A new handler instance is created on every call; nothing is cached between calls.
   */
  @Override
  protected NotifyHandler getNotifyHandler() {
    return new AlarmNotifyHandler();
  }

  @Override
  public String toString() {
    return "DeviceAlarmNotify{" + super.toString() + ", alarms="
        + (this.alarms == null ? "[]" : this.alarms.toString()) + ", subdeviceList="
        + (this.subdeviceList == null ? "[]" : this.subdeviceList.toString()) + '}';
  }
}
