/*
 * Holds devId and name strings with sn and from integers, each tagged by a JsonKey annotation with
 * the key of the same name. getNotifyHandler returns a fresh DeviceReadHandler on each call.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceReadHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceReadNotify extends BasicNotify
{
	@JsonKey(name="devId")
  private String devId;

  
	@JsonKey(name="sn")
  private int sn;

 
	@JsonKey(name="name")
  private String name;

  @JsonKey(name="from")
  private int from;

  @Override
  protected NotifyHandler getNotifyHandler()
  {
    return new DeviceReadHandler();
  }
  public DeviceReadNotify() {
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

  public String getName() {
    return this.name;
  }
  public void setName(String name) {
    this.name = name;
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
    // Example: devId d1, sn 2, name x and from 0 give DeviceReadNotify{devId=d1, sn=2, name=x,
    // from=0}.
    return "DeviceReadNotify{devId=" + this.devId + ", sn=" + this.sn + ", name=" + this.name + ", from=" + this.from + '}';
  }
}
