/*
 * Data object for the BLE history notification, filled from the devId, currentCount, totalCount
 * and historyData keys named in @JsonField. getNotifyHandler hands it to a BleNotifyHandler, the
 * same handler type BleRealTimeNotify uses.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.local.notify.BleNotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class BleHistoryNotify extends BasicNotify {

  @JsonField(name = "devId")
  private String devId;

  /**
   * currentCount and totalCount are read as plain ints and are not checked against each other in
   * this class.
   */
  @JsonField(name = "currentCount")
  private int currentCount;

  @JsonField(name = "totalCount")
  private int totalCount;

  @JsonField(name = "historyData")
  private String historyData;

  public String getDevId() {
    return devId;
  }

  public void setDevId(String devId) {
    this.devId = devId;
  }

  public int getCurrentCount() {
    return currentCount;
  }

  public void setCurrentCount(int currentCount) {
    this.currentCount = currentCount;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public String getHistoryData() {
    return historyData;
  }

  public void setHistoryData(String historyData) {
    this.historyData = historyData;
  }

  /**
   * A new handler instance is created on every call; none is cached.
   */
  @Override
  protected NotifyHandler getNotifyHandler() {
    return new BleNotifyHandler();
  }

  @Override
  public String toString() {
    return "BleHistoryNotify{" +
        "devId='" + devId + '\'' +
        ", currentCount='" + currentCount + '\'' +
        ", totalCount='" + totalCount + '\'' +
        ", historyData='" + historyData + '\'' +
        '}';
  }

}
