/*
 * Request to start a BLE history fetch for a module, with a traceId and an int timeout. Its fields
 * and layout match CancelGetBleHistoryReq, so the outer key is all that separates the two
 * messages. ControlBaseProtocol maps its reply to GetBleHistoryResp.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;
import com.galdarix.uhome.control.local.json.ProtocolConst;

public class GetBleHistoryReq extends BasicDeviceReq {

  @JsonField(name = "module")
  private String module;
  
  @JsonField(name = "traceId")
  private String traceId;
  
  @JsonField(name = "timeout")
  private int timeout;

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
    this.timeout = timeout;
  }
  
  @Override
  public String buildJson() {
    JsonObject json = new JsonObject();
    // JsonHelper.toJson(this) builds the body from the @JsonField fields. Putting it under
    // REQ_DEVICE_GET_BLE_HISTORY makes the message name the single top-level key.
    json.put(ProtocolConst.REQ_DEVICE_GET_BLE_HISTORY, JsonHelper.toJson(this));
    return json.toJsonString();
  }

  @Override
  public String toString() {
    return "GetBleHistoryReq{" +
        "module='" + module + '\'' +
        ", traceId='" + traceId + '\'' +
        ", timeout=" + timeout +
        '}';
  }
}
