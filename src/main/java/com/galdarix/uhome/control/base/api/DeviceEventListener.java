package com.galdarix.uhome.control.base.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 设备相关事件监听.
 *
 */
public interface DeviceEventListener extends Serializable {

    /**
     * 设备在线状态变化事件.
     *
     * @param deviceStatus 设备状态
     * @param errorType    错误类型
     */
    void onDeviceStatusChanged(DeviceStatus deviceStatus, int errorType);

    /**
     * 设备属性变化事件.
     *
     * @param deviceAttributeList 设备属性解析之后的信息
     */
    void onDeviceAttributesChanged(HashMap<String, DeviceAttribute> deviceAttributeList);

    /**
     * 设备告警信息列表更新.
     *
     * @param deviceAlarmList 设备告警信息
     */
    void onDeviceAlarmsChanged(List<DeviceAlarm> deviceAlarmList);

    /**
     * 订阅设备的列表信息.
     */
    void onDeviceItemsChanged(List<AbsControlDevice> controlDeviceList);



}
