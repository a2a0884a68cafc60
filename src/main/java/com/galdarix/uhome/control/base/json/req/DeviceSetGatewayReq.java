/*
 * Carries a request that points a device at a gateway, holding the gateway's address and port, the
 * device's own address and port, and identity, security, protocol and token strings, each bound to
 * its JSON key by JsonKey. Setters store values without checks, and buildJson nests the JsonHelper
 * output of the object under device_set_gateway_req.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;

public class DeviceSetGatewayReq extends BasicDeviceReq {

  @JsonKey(name = "module")
  private String module;

  @JsonKey(name = "gateway")
  private String gateway;

  @JsonKey(name = "uplusId")
  private String uplusId;

  /**
   * The JSON keys here are all lower case, gatewayport and ip4hostaddress, unlike ip4hostAddress
   * in DeviceBindInfoReq, so the two classes write different key names for the host address.
   */
  @JsonKey(name = "gatewayport")
  private int gatewayport;

  @JsonKey(name = "ip4hostaddress")
  private String ip4hostaddress;

  /**
   * Both port fields are ints with no range check, and each reads as 0 until set.
   */
  @JsonKey(name = "port")
  private int port;

  @JsonKey(name = "security")
  private String security;

  @JsonKey(name = "protocol")
  private String protocol;

  @JsonKey(name = "token")
  private String token;

  public DeviceSetGatewayReq() {
    super();
  }

  public String getGateway() {
    return gateway;
  }

  public void setGateway(String gateway) {
    this.gateway = gateway;
  }

  public int getGatewayport() {
    return gatewayport;
  }

  public void setGatewayport(int gatewayport) {
    this.gatewayport = gatewayport;
  }

  public String getUplusId() {
    return uplusId;
  }

  public void setUplusId(String uplusId) {
    this.uplusId = uplusId;
  }

  public String getIp4hostaddress() {
    return ip4hostaddress;
  }

  public void setIp4hostaddress(String ip4hostaddress) {
    this.ip4hostaddress = ip4hostaddress;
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

  public String getModule() {
    return module;
  }

  public void setModule(String module) {

    this.module = module;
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

  @Override
  public String buildJson() {

    JsonObject json = new JsonObject();
    // The result has the shape {"device_set_gateway_req": {...}}, a single entry.
    json.put("device_set_gateway_req", JsonHelper.toJson(this));

    return json.toJsonString();
  }

  @Override
  public String toString() {
    // String fields are shown in single quotes, so a null value prints as 'null' inside the
    // quotes.
    return "DeviceSetGatewayReq{" + "module='" + module + '\'' + ", gateway='" + gateway + '\''
        + ", uplusId='" + uplusId + '\'' + ", gatewayport=" + gatewayport + ", ip4hostaddress='"
        + ip4hostaddress + '\'' + ", port=" + port + ", security='" + security + '\''
        + ", protocol='" + protocol + '\'' + ", token='" + token + '\'' + '}';
  }
}
