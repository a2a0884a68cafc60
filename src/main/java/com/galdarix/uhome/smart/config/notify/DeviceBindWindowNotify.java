/*
 * Holds sn and devId strings plus err and from integers, each tagged by a JsonKey annotation with
 * the key of the same name. It routes to a DeviceBindWindowHandler that each getNotifyHandler call
 * creates anew.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceBindWindowHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceBindWindowNotify extends BasicNotify
{
  /**
   * sn is a String in this class, while several other notifications in this package declare their
   * sn key as int, so values cannot be passed directly between them.
   */
  @JsonKey(name="sn")
  private String sn;

  @JsonKey(name="devId")
  private String devId;

  @JsonKey(name="err")
  private int err;

  @JsonKey(name="from")
  private int from;

  @Override
  protected NotifyHandler getNotifyHandler()
  {
    return new DeviceBindWindowHandler();
  }
  public DeviceBindWindowNotify() {
  }
  public String getSn() {
    return this.sn;
  }
  public void setSn(String sn) {
    this.sn = sn;
  }
  public String getDevId() {
    return this.devId;
  }
  public void setDevId(String devId) {
    this.devId = devId;
  }
  public int getErr() {
    return this.err;
  }
  public void setErr(int err) {
    this.err = err;
  }
  public int getFrom() {
    return this.from;
  }
  public void setFrom(int from) {
    this.from = from;
  }
  @Override
  public String toString()
  {
    return "DeviceBindWindowNotify{sn=" + this.sn + ", devId='" + this.devId + ", err=" + this.err + ", from=" + this.from + '}';
  }
}
