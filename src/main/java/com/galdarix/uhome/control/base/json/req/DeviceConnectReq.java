/*
 * Gathers what a device connection request sends: link addresses for network and Bluetooth,
 * identity and type values, and protocol and security settings, each bound to the JSON key in its
 * JsonKey annotation. It extends BasicDeviceReq directly, so none of BasicOpReq's operation fields
 * or its timeout range check apply. No setter validates its input, so values go out exactly as
 * stored.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

public class DeviceConnectReq extends BasicDeviceReq {

  @JsonKey(name = "module")
  private String module;

  @JsonKey(name = "macAddress")
  private String macAddress;

  /**
   * Held alongside macAddress and ip; the class itself does not require any one of these to be
   * set.
   */
  @JsonKey(name = "bleDevId")
  private String bleDevId;

  @JsonKey(name = "ip")
  private String ip;

  /**
   * Port, deviceType and sharedPort are plain ints, so each reads as 0 until its setter is called.
   */
  @JsonKey(name = "port")
  private int port;

  @JsonKey(name = "uplusId")
  private String uplusId;

  @JsonKey(name = "deviceType")
  private int deviceType;

  @JsonKey(name = "protocol")
  private String protocol;

  @JsonKey(name = "token")
  private String token;

  @JsonKey(name = "securityVersion")
  private String securityVersion;

  @JsonKey(name = "sharedPort")
  private int sharedPort;


  public DeviceConnectReq() {

    super();
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {

    this.module = module;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public String getBleDevId() {
    return bleDevId;
  }

  public void setBleDevId(String bleDevId) {
    this.bleDevId = bleDevId;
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

  public String getUplusId() {
    return uplusId;
  }

  public void setUplusId(String uplusId) {
    this.uplusId = uplusId;
  }

  public int getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getSecurityVersion() {
    return securityVersion;
  }

  public void setSecurityVersion(String securityVersion) {
    this.securityVersion = securityVersion;
  }

  public int getSharedPort() {
    return sharedPort;
  }

  public void setSharedPort(int sharedPort) {
    this.sharedPort = sharedPort;
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    // JsonHelper.toJson turns the annotated fields into a JSON value that becomes the only entry
    // of the outer object, giving {"device_connect_req": {...}}.
    json.put("device_connect_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    // Prints the token and the MAC address as stored, after the base class string.
    return "DeviceConnectReq{" + super.toString() + "module='"
        + module + ", macAddress=" + macAddress + ", bleDevId=" + bleDevId + ", ip='"
        + ip + ", port=" + port + ", uplusId=" + uplusId + ", deviceType=" + deviceType
        + ", protocol=" + protocol + ", token=" + token + ", securityVersion=" + securityVersion
        + ", sharedPort=" + sharedPort + '}';
  }
}
