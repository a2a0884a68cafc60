/*
 * Same shape as the alarm cache request, but buildJson nests the JsonHelper output under
 * device_get_all_property_from_cloud_cache_req, so the two differ only in that key.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

/**
 * Asks the cloud for the cached properties of one device; timeout and traceId are added to the BasicDeviceReq fields.
 */
public class GetCloudCachePropertyReq extends BasicDeviceReq {

  /**
   * Not range-checked, so 0 or a negative value passes through; it is 0 until set.
   */
  @JsonKey(name = "timeout")
  private int timeout;

  /**
   * Null until setTraceId is called; no format is checked.
   */
  @JsonKey(name = "traceId")
  private String traceId;

  public GetCloudCachePropertyReq() {
    super();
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
    json.put("device_get_all_property_from_cloud_cache_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    // Adds timeout and traceId after the BasicDeviceReq text.
    return "GetCloudCachePropertyReq{" + super.toString() + "timeout=" + timeout + ", traceId=" + traceId + '}';
  }
}
