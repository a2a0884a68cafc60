/*
 * Cloud binding request: the setters fill the binding fields, and buildJson serialises the whole
 * object with JsonHelper and nests it under cloud_bind_device_req. toString prints the base
 * fields, uplusId, timeout and traceId.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

/**
 * Binds a device to the user on the cloud; uplusId, token, timeout and traceId are added to the
 * BasicDeviceReq fields.
 */
public class CloudBindDeviceReq extends BasicDeviceReq {

  @JsonKey(name = "uplusId")
  private String uplusId;

  /**
   * Goes into the JSON built by buildJson; nothing checks it for null or empty.
   */
  @JsonKey(name = "token")
  private String token;

  /**
   * Not range-checked, so 0 and negative values pass through.
   */
  @JsonKey(name = "timeout")
  private int timeout;

  @JsonKey(name = "traceId")
  private String traceId;

  public CloudBindDeviceReq() {
    super();
  }

  public String getUplusId() {
    return uplusId;
  }

  public void setUplusId(String uplusId) {
    this.uplusId = uplusId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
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

    // A new wrapper on every call, so repeated calls reflect the current fields.
    JsonObject json = new JsonObject();
    json.put("cloud_bind_device_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    // The token is left out of this text.
    return "CloudBindDeviceReq{" + super.toString() + "uplusId=" + uplusId + ", timeout=" + timeout
        + ", traceId=" + traceId + '}';
  }
}
