package com.galdarix.uhome.control.base.json.resp;

/**
 * 设备连接响应
 */
public class DeviceConnectResp extends BasicDeviceResp {}
