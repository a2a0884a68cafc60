/*
 * Requests a named operation on a device with a list of OperArgs, on top of BasicOpReq's module,
 * trace id, timeout and sub-device fields. buildJson nests the serialized request under
 * device_oper_req.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.json.OperArgs;

import java.util.List;

public class DeviceOperReq extends BasicOpReq {

  @JsonKey(name = "op")
  private String op;

  @JsonKey(name = "args")
  private List<OperArgs> args;

  public DeviceOperReq() {
    super();
  }

  public String getOp() {
    return op;
  }

  public void setOp(String op) {
    // An empty op string is rejected the same way as null.
    if (TextUtils.isEmpty(op)) {
      throw new IllegalArgumentException("DeviceOperReq op should not be null");
    }
    this.op = op;
  }

  public List<OperArgs> getArgs() {
    return args;
  }

  public void setArgs(List<OperArgs> args) {

    // Only null is rejected; an empty list is accepted.
    if (args == null) {
      throw new IllegalArgumentException("DeviceOperReq args should not be null");
    }
    this.args = args;
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    json.put("device_oper_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    // Null args print as null here, not as [] the way subdeviceList does in the base class string.
    return "DeviceOperReq{" + super.toString() + ", op=" + op
        + ", args=" + (this.args == null ?
        "null" :
        this.args.toString()) + '}';
  }
}
