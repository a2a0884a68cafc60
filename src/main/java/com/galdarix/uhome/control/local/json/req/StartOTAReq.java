/*
 * Request that starts a LAN upgrade of one device from a local package file. The setters fill
 * module, timeout, the file path, the device's ip and port, and the security version; buildJson
 * wraps them under one protocol key. The fields carry @JsonField, which JsonHelper.toJson reads,
 * unlike the @JsonKey fields of the cloud requests.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;
import com.galdarix.uhome.control.local.json.ProtocolConst;

/**
 * Request that asks a module to upgrade a device over the LAN from a local package file, given
 * the device address and security version. Progress then arrives as ModuleOTAProgressNotify
 * messages.
 */
public class StartOTAReq extends BasicDeviceReq {

  @JsonField(name = "module")
  private String module;

  /**
   * Plain ints: timeout and port go out as 0 when they were never set.
   */
  @JsonField(name = "timeout")
  private int timeout;

  @JsonField(name = "otaFilePath")
  private String otaFilePath;

  @JsonField(name = "ip")
  private String ip;

  @JsonField(name = "port")
  private int port;

  @JsonField(name = "securityVersion")
  private String securityVersion;

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public String getOtaFilePath() {
    return otaFilePath;
  }

  public void setOtaFilePath(String otaFilePath) {
    this.otaFilePath = otaFilePath;
  }

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getSecurityVersion() {
    return securityVersion;
  }

  public void setSecurityVersion(String securityVersion) {
    this.securityVersion = securityVersion;
  }

  /**
   * Wraps this object's fields under the single key "module_start_ota_req". Its answer is parsed
   * as StartOTAResp through the checker pair.
   */
  @Override
  public String buildJson() {
    JsonObject json = new JsonObject();
    // The wrapper key comes from ProtocolConst, so this request stays in step with any other code
    // that uses that constant.
    json.put(ProtocolConst.REQ_MODULE_START_OTA, JsonHelper.toJson(this));
    return json.toJsonString();
  }

  @Override
  public String toString() {
    // securityVersion is left out of this text.
    return "StartOTAReq{" +
        "module='" + module + '\'' +
        ", timeout=" + timeout +
        ", otaFilePath='" + otaFilePath + '\'' +
        ", ip='" + ip + '\'' +
        ", port=" + port +
        '}';
  }
}
