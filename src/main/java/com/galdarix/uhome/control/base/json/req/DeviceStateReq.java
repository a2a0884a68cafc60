/*
 * Asks for a device's state, adding only a module string to BasicDeviceReq. buildJson wraps the
 * JsonHelper serialization of the request under device_get_state_req, as {"device_get_state_req":
 * {...}}.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

public class DeviceStateReq extends BasicDeviceReq {

  @JsonKey(name = "module")
  private String module;

  public DeviceStateReq() {

    super();
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    json.put("device_get_state_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {

    this.module = module;
  }

  @Override
  public String toString() {
    // Appends module directly after the base class string.
    return "DeviceStateReq{" + super.toString() + "module='" + module + '\'' + '}';
  }
}
