/*
 * Device-list query that serialises itself with JsonHelper and nests the result under
 * cloud_get_device_list_req. Its toString prints only timeout and queryNum, not devId or the base
 * fields.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

/**
 * Cloud device-list query; like CloudGetDeviceInfoReq, timeout and queryNum are not range-checked.
 */
public class CloudGetDeviceListReq extends BasicDeviceReq {

  @JsonKey(name = "timeout")
  private int timeout;

  /**
   * Being an int, it is 0 until setQueryNum is called.
   */
  @JsonKey(name = "queryNum")
  private int queryNum;

  public CloudGetDeviceListReq() {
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

  @Override
  public String buildJson() {

    // A fresh wrapper on each call, so the text follows the current fields.
    JsonObject json = new JsonObject();
    json.put("cloud_get_device_list_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    return "CloudGetDeviceListReq{" + "timeout=" + timeout + ", queryNum=" + queryNum + '}';
  }
}
