package com.galdarix.uhome.smart.api.interfaces;

import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * Receives Wi-Fi scan events. Devices are keyed by mac, so a removal refers to a mac reported
 * earlier by an add.
 */
@ApiAnnotation
public interface IScanListener {

    /**
     * 通知Wifi扫描状态
     *  @param second 剩余时间 单位秒
     *
     */
    @ApiAnnotation
    void notifyWifiScanStatus(int second);

    /**
     * 发现新设备回调
     * @param mac  设备mac地址
     * @param ssid 设备名称
     * @param mType 主类型
     * @param subType 次类型
     */
    @ApiAnnotation
    void notifyWifiDeviceAdd(String mac, String ssid, int mType, int subType);

    /**
     * 删除设备回调
     * @param mac 删除设备的mac
     */
    @ApiAnnotation
    void notifyWifiDeviceDel(String mac);
}
