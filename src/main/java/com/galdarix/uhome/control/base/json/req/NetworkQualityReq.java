/*
 * Network quality request: the setters fill module, timeout and traceId, and buildJson serialises
 * the object with JsonHelper under device_get_network_quality_req, with a new wrapper object on
 * each call.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

/**
 * Network quality query for one device; module, timeout and traceId are added to the
 * BasicDeviceReq fields.
 */
public class NetworkQualityReq extends BasicDeviceReq {

  /**
   * A plain string, null until set; nothing limits it to particular module names.
   */
  @JsonKey(name = "module")
  private String module;

  /**
   * Not range-checked; it stays 0 until setTimeout is called.
   */
  @JsonKey(name = "timeout")
  private int timeout;

  @JsonKey(name = "traceId")
  private String traceId;

  public NetworkQualityReq() {
    super();
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public String getTraceId() {
    return traceId;
  }

  public void setTraceId(String traceId) {
    this.traceId = traceId;
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    json.put("device_get_network_quality_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    // Prints all three of its own fields after the BasicDeviceReq text.
    return "NetworkQualityReq{" + super.toString() + "module=" + module + ", timeout=" + timeout
        + ", traceId=" + traceId + '}';
  }
}
