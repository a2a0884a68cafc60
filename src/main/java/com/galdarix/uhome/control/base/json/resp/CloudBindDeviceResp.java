package com.galdarix.uhome.control.base.json.resp;

/**
 * 云端绑定设备响应
 */
public class CloudBindDeviceResp extends BasicDeviceResp {}
