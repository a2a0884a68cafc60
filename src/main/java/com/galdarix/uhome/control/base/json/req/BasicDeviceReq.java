/*
 * Abstract base that adds devId to the request header fields; devId stays null until setDevId is
 * called, and its value is never checked.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.json.BasicReq;

/**
 * Base of the requests that address one device: adds the device id to the BasicReq header;
 * subclasses supply buildJson and their own payload fields.
 */
public abstract class BasicDeviceReq extends BasicReq {

  @JsonKey(name = "devId")
  private String devId;

  public BasicDeviceReq() {
    super();
  }

  public String getDevId() {
    return devId;
  }

  public void setDevId(String devId) {
    this.devId = devId;
  }

  @Override
  public String toString() {
    // Wraps the BasicReq text and then adds devId.
    return "BasicDeviceReq{" + super.toString() + ", devId=" + devId + '}';
  }
}
