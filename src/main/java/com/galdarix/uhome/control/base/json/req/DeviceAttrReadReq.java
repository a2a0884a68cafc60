/*
 * Requests a read of one named device attribute. It inherits the operation fields and the timeout
 * range from BasicOpReq, and buildJson nests the serialized request under device_attr_read_req.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

public class DeviceAttrReadReq extends BasicOpReq {

  @JsonKey(name = "name")
  private String name;

  public DeviceAttrReadReq() {
    super();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // Null and empty names are both rejected, since TextUtils.isEmpty is true for either.
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("DeviceAttrReadReq name should not be null");
    }

    this.name = name;
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    json.put("device_attr_read_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }
  @Override
  public String toString() {
    return "DeviceAttrReadReq{" + "name=" + name + '}';
  }
}
