package com.galdarix.uhome.control.base.json.resp;

/**
 * 设备断开连接响应
 */
public class DeviceDisconnectResp extends BasicDeviceResp {}
