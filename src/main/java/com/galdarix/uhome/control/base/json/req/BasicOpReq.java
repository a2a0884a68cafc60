/*
 * Abstract base for device operation requests that adds a module, a trace id, a bounded timeout, a
 * sub-device id list and a parent device id to the fields of BasicDeviceReq, each bound to its
 * JSON key by JsonKey. DeviceAttrReadReq and DeviceOperReq extend it and supply buildJson.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JsonKey;

import java.util.List;

public abstract class BasicOpReq extends BasicDeviceReq {

  @JsonKey(name = "module")
  private String module;

  @JsonKey(name = "traceId")
  private String traceId;

  @JsonKey(name = "timeout")
  private int timeout;

  @JsonKey(name = "subdeviceList")
  private List<Integer> subdeviceList;

  @JsonKey(name = "parentDevId")
  private String parentDevId;

  public BasicOpReq() {
    super();
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {

    this.module = module;
  }

  public String getTraceId() {
    return traceId;
  }

  public void setTraceId(String traceId) {

    this.traceId = traceId;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {

    // Both bounds are inclusive, so 5 and 120 pass while 4 or 121 throw. The field stays 0 until
    // this setter succeeds, because an int field defaults to zero.
    if (timeout > 120 || timeout < 5) {
      throw new IllegalArgumentException("BasicOpReq timeout is illegal");
    }

    this.timeout = timeout;
  }

  public List<Integer> getSubdeviceList() {
    return subdeviceList;
  }

  public void setSubdeviceList(List<Integer> subdeviceList) {
    this.subdeviceList = subdeviceList;
  }

  public String getParentDevId() {
    return parentDevId;
  }

  public void setParentDevId(String parentDevId) {
    this.parentDevId = parentDevId;
  }

  @Override
  public String toString() {
    return "BasicOpReq{" + super.toString() + "module=" + module + ", traceId=" + traceId
        + ", timeout=" + timeout + ", subdeviceList="
        + (this.subdeviceList == null ? "[]" : this.subdeviceList.toString()) + ", parentDevId="
        + parentDevId + '}';
  }
}
