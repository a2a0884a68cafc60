/*
 * Holds a devId string and sn, result and from integers, each tagged by a JsonKey annotation with
 * the key of the same name. getNotifyHandler passes the object on to a DeviceBindResultHandler,
 * creating a new one on each call.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceBindResultHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceBindResultNotify extends BasicNotify
{

   @JsonKey(name="devId")
  private String devId;

   @JsonKey(name="sn")
  private int sn;

   @JsonKey(name="result")
  private int result;

   @JsonKey(name="from")
  private int from;

  @Override
  protected NotifyHandler getNotifyHandler()
  {
    return new DeviceBindResultHandler();
  }
  public DeviceBindResultNotify() {
  }
  public String getDevId() {
    return this.devId;
  }
  public void setDevId(String devId) {
    this.devId = devId;
  }
  public int getSn() {
    return this.sn;
  }
  public void setSn(int sn) {
    this.sn = sn;
  }

  public int getResult() {
    return this.result;
  }
  public void setResult(int result) {
    this.result = result;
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
    // Only devId is wrapped in single quotes, so a null devId prints as 'null'; for example, devId
    // null, sn 3, result 0 and from 1 give DeviceBindResultNotify{devId='null', sn=3, result=0,
    // from=1}.
    return "DeviceBindResultNotify{devId='" + this.devId + '\'' + ", sn=" + this.sn + ", result=" + this.result + ", from=" + this.from + '}';
  }
}
