/*
 * Describes a request for a device's binding information, holding a host address, a token, a port,
 * a security string, a share-port flag and a protocol string. Every setter stores its value as
 * given, with no checks. buildJson wraps the JsonHelper serialization of the object under
 * device_get_bind_info_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

public class DeviceBindInfoReq extends BasicDeviceReq {

  @JsonKey(name = "ip4hostAddress")
  private String ip4hostAddress;

  @JsonKey(name = "token")
  private String token;

  /**
   * No range check is applied to the port, and a port that is never set stays 0.
   */
  @JsonKey(name = "port")
  private int port;

  @JsonKey(name = "security")
  private String security;

  /**
   * Stored as an int rather than a boolean, and 0 until set.
   */
  @JsonKey(name = "isSharePort")
  private int isSharePort;

  @JsonKey(name = "protocol")
  private String protocol;

  public DeviceBindInfoReq() {
    super();
  }

  public String getIp4hostAddress() {
    return ip4hostAddress;
  }

  public void setIp4hostAddress(String ip4hostAddress) {
    this.ip4hostAddress = ip4hostAddress;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getSecurity() {
    return security;
  }

  public void setSecurity(String security) {
    this.security = security;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public int getIsSharePort() {
    return isSharePort;
  }

  public void setIsSharePort(int isSharePort) {
    this.isSharePort = isSharePort;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    // The request becomes a one-key object whose value is the serialized fields, as in
    // {"device_get_bind_info_req": {...}}.
    json.put("device_get_bind_info_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    return "DeviceBindInfoReq{" + "ip4hostAddress='" + ip4hostAddress + '\'' + ", token='" + token
        + '\'' + ", port=" + port + ", security='" + security + '\'' + ", isSharePort="
        + isSharePort + ", protocol='" + protocol + '\'' + '}';
  }
}
