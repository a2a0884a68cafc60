/*
 * Abstract base that holds the module and devId keys shared by device notifications. Because it is
 * abstract, only subclass instances carry these fields.
 */
package com.galdarix.uhome.control.base.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * Base of the notifications about one device: the module that reports it and the device id;
 * subclasses supply the handler and their own payload fields.
 */
public abstract class BasicDeviceNotify extends BasicNotify {

  @JsonKey(name = "module")
  private String module;

  @JsonKey(name = "devId")
  private String devId;

  protected BasicDeviceNotify() {
    super();
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public String getDevId() {
    return devId;
  }

  public void setDevId(String devId) {
    this.devId = devId;
  }

  @Override
  public String toString() {
    // Prints only the two fields of this class, not those of BasicNotify or of a subclass.
    return "BasicDeviceNotify{" + "module=" + module + ", devId=" + devId + '}';
  }
}
