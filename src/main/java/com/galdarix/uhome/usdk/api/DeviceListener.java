/*
 * Abstract base for device listeners. The resource-data, board FOTA status and BLE real-time and
 * history callbacks have bodies that only log a warning. A subclass overrides just the callbacks
 * it needs, and any it leaves alone drop their data with a log line.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKDeviceListenerWithResource;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * 设备监听器的默认实现, 未实现的回调只打印警告.
 */
@ApiAnnotation
public abstract class DeviceListener implements IuSDKDeviceListenerWithResource {

    @ApiAnnotation
    @Override public void onReceive(uSDKDevice device, String resourceName, byte[] data) {
        uSDKLogger.w(" please implementing interfaces<onReceive> that business needs");
    }

    @ApiAnnotation
    public void onBoardFOTAStatusChange(uSDKDevice device, FOTAStatusInfo status) {
        uSDKLogger.w(" please implementing interfaces<onBoardFOTAStatusChange> that business needs");
    }

    @ApiAnnotation
    public void onBLERealTimeData(uSDKDevice device, byte[] data) {
        uSDKLogger.w(" please implementing interfaces<onBLERealTimeData> that business needs");
    }

    @ApiAnnotation
    public void onBLEHistoryData(uSDKDevice device, int currentCount, int totalCount, byte[] data) {
        uSDKLogger.w(" please implementing interfaces<onBLEHistoryData> that business needs");
    }
}
