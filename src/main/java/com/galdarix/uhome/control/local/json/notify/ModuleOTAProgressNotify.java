/*
 * Data object for module OTA progress, holding a devId and a float progress. getNotifyHandler
 * returns a new OtaProgressNotifyHandler on each call, unlike the BLE notifications, which go to
 * BleNotifyHandler.
 */
package com.galdarix.uhome.control.local.json.notify;

import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.local.notify.OtaProgressNotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class ModuleOTAProgressNotify extends BasicNotify {

  @JsonField(name = "devId")
  private String devId;
  
  /**
   * Kept as a float, so fractional values survive parsing; no range is enforced here.
   */
  @JsonField(name = "progress")
  private float progress;

  public String getDevId() {
    return devId;
  }

  public void setDevId(String devId) {
    this.devId = devId;
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
  }
  
  @Override
  protected NotifyHandler getNotifyHandler() {
    return new OtaProgressNotifyHandler();
  }
  
  
  @Override
  public String toString() {
    return "ModuleOTAProgressNotify{" +
        "devId='" + devId + '\'' +
        ", progress=" + progress +
        '}';
  }
}
