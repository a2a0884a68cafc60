/*
 * Attribute write request: setName guards the name, setValue takes any value, and buildJson
 * serialises the object with JsonHelper under device_attr_write_req.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

/**
 * Attribute write request: name and value of the attribute, along with the BasicOpReq fields.
 */
public class DeviceAttrWriteReq extends BasicOpReq {

  /**
   * Null until setName is called; only setName enforces a non-empty value.
   */
  @JsonKey(name = "name")
  private String name;

  @JsonKey(name = "value")
  private String value;

  public DeviceAttrWriteReq() {
    super();
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // TextUtils.isEmpty is true for null and for "", so both throw IllegalArgumentException and
    // leave the old name in place.
    if (TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException("DeviceAttrWriteReq name should not be null");
    }

    this.name = name;
  }

  public String getValue() {
    return value;
  }

  /**
   * There is no check here, so a null or empty value is accepted.
   */
  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    json.put("device_attr_write_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    return "DeviceAttrWriteReq{" + super.toString() + ", name=" + name + ", value=" + value + '}';
  }
}
