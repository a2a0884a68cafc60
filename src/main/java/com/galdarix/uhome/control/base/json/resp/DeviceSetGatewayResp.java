package com.galdarix.uhome.control.base.json.resp;

/**
 * 设置网关响应
 */
public class DeviceSetGatewayResp extends BasicDeviceResp {}
