package com.galdarix.uhome.control.base.json.resp;

/**
 * 云端缓存报警查询响应
 */
public class GetCloudCacheAlarmResp extends BasicDeviceResp {}
