/*
 * Disconnect request that serialises itself with JsonHelper under device_disconnect_req; module is
 * a free string with no check.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

/**
 * Disconnect request; only module is added to the BasicDeviceReq fields.
 */
public class DeviceDisconnectReq extends BasicDeviceReq {

  /**
   * Null until setModule is called.
   */
  @JsonKey(name = "module")
  private String module;

  public DeviceDisconnectReq() {
    super();
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    json.put("device_disconnect_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    // Prints module in quotes after the BasicDeviceReq text.
    return "DeviceDisconnectReq{" + super.toString() + "module='" + module + '\'' + '}';
  }
}
