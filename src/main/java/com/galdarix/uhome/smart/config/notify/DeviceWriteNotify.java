/*
 * Holds devId, name and value strings with sn and from integers, each tagged by a JsonKey
 * annotation with the key of the same name. getNotifyHandler passes it to a DeviceWriteHandler
 * created on each call. value is kept as a String whatever it holds, so turning it into a number
 * is left to whoever reads it.
 */
package com.galdarix.uhome.smart.config.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.smart.notify.DeviceWriteHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public class DeviceWriteNotify extends BasicNotify
{
  @JsonKey(name="devId")
  private String devId;

  @JsonKey(name="sn")
  private int sn;

  @JsonKey(name="name")
  private String name;

  @JsonKey(name="value")
  private String value;

  @JsonKey(name="from")
  private int from;

  @Override
  protected NotifyHandler getNotifyHandler()
  {
    return new DeviceWriteHandler();
  }
  public DeviceWriteNotify() {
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

  public String getValue() {
    return this.value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int getFrom() {
    return this.from;
  }

  public void setFrom(int from) {
    this.from = from;
  }
  @Override
  public String toString() {
    // A null name or value prints as null, exactly like the text null.
    return "DeviceWriteNotify{devId=" + this.devId + ", sn=" + this.sn + ", name=" + this.name + ", value=" + this.value + ", from=" + this.from + '}';
  }
}
