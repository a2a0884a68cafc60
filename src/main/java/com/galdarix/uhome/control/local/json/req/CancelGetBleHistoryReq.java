/*
 * Request to cancel a BLE history fetch for a module, carrying a traceId and an int timeout.
 * buildJson serializes the annotated fields with JsonHelper and wraps them under the
 * device_cancel_get_ble_history_req key, giving a one-key JSON object. ControlBaseProtocol pairs
 * this class with CancelGetBleHistoryResp.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;
import com.galdarix.uhome.control.local.json.ProtocolConst;

public class CancelGetBleHistoryReq extends BasicDeviceReq {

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
    // The result has the shape {"device_cancel_get_ble_history_req": {...}}, with module, traceId
    // and timeout inside the nested object rather than at the top level.
    json.put(ProtocolConst.REQ_DEVICE_CANCEL_BLE_HISTORY, JsonHelper.toJson(this));
    return json.toJsonString();
  }

  @Override
  public String toString() {
    return "CancelGetBleHistoryReq{" +
        "module='" + module + '\'' +
        ", traceId='" + traceId + '\'' +
        ", timeout=" + timeout +
        '}';
  }
}
