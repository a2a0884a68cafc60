/*
 * Data object for the BLE real-time notification, carrying devId and a realTimeData string. Like
 * BleHistoryNotify, it is dispatched through a newly created BleNotifyHandler, and it has no
 * toString override of its own.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.local.notify.BleNotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class BleRealTimeNotify extends BasicNotify {

  @JsonField(name = "devId")
  private String devId;
  
  @JsonField(name = "realTimeData")
  private String realTimeData;

  public String getDevId() {
    return devId;
  }

  public void setDevId(String devId) {
    this.devId = devId;
  }

  public String getRealTimeData() {
    return realTimeData;
  }

  public void setRealTimeData(String realTimeData) {
    this.realTimeData = realTimeData;
  }

  @Override
  protected NotifyHandler getNotifyHandler() {
    return new BleNotifyHandler();
  }

}
