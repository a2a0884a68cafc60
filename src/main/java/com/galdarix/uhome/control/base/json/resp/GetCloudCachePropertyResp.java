package com.galdarix.uhome.control.base.json.resp;

/**
 * 云端缓存属性查询响应
 */
public class GetCloudCachePropertyResp extends BasicDeviceResp {}
