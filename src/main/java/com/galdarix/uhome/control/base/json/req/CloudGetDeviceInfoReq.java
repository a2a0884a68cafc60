/*
 * Builds a cloud device-info query request that carries a timeout, a query count and a trace id.
 * None of its setters check their values, and its timeout has no range check, unlike the one in
 * BasicOpReq.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

public class CloudGetDeviceInfoReq extends BasicDeviceReq {

  @JsonKey(name = "timeout")
  private int timeout;

  @JsonKey(name = "queryNum")
  private int queryNum;

  @JsonKey(name = "traceId")
  private String traceId;

  public CloudGetDeviceInfoReq() {
    super();
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public int getQueryNum() {
    return queryNum;
  }

  public void setQueryNum(int queryNum) {
    this.queryNum = queryNum;
  }


  public String getTraceId() {
    return traceId;
  }

  public void setTraceId(String traceId) {
    this.traceId = traceId;
  }

  @Override
  public String buildJson() {

    // JsonHelper serializes the annotated fields, and the result is nested under the single key
    // cloud_get_device_info_req, giving output of the shape {"cloud_get_device_info_req": {...}}.
    JsonObject json = new JsonObject();
    json.put("cloud_get_device_info_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    return "CloudGetDeviceInfoReq{" + "timeout=" + timeout + ", queryNum=" + queryNum + ", traceId='"
        + traceId + '\'' + '}';
  }
}
