/*
 * Concrete selector that keeps the base filtering and priorities unchanged, starts with keepOnline
 * false, and writes the chosen channel list to the debug log.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.local.api.LocalBLEDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;

import java.util.ArrayList;

/**
 * 这是在不获知设备信息情况(或不关注设备类型)时默认的处理器.
 */
public class DefaultDeviceSelector extends BaseDeviceSelector {

    /**
     * 创建一个默认的设备筛选器.
     */
    public DefaultDeviceSelector() {
        // keepOnline starts false, so EPP devices lose their LAN channel in the background until
        // setEnabled(true) is called.
        super(false);
    }

    /**
     * 调试日志的打印.
     *
     * @param device         设备
     * @param prompt         前缀
     * @param bestDeviceList 最优设备列表
     */
    @Override
    protected void logBestList(uSDKDevice device, String prompt, ArrayList<AbsControlDevice> bestDeviceList) {
        if (device == null) return;
        String devId = device.getDeviceId();
        if (devId == null) devId = "noId";

        if (CollectionUtil.isNullOrEmpty(bestDeviceList)) {
            // The prompt becomes part of the format string itself; only devId fills the %s.
            uSDKLogger.d("logBestList<%s> " + prompt + " null", devId);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("logBestList<%s> " + prompt, devId));
            for (AbsControlDevice iDevice : bestDeviceList) {
                if (iDevice instanceof CloudDevice) {
                    sb.append(" CloudDevice");
                } else if (iDevice instanceof LocalDevice) {
                    sb.append(" LocalDevice");
                } else if (iDevice instanceof LocalBLEDevice) {
                    sb.append(" LocalBLEDevice");
                } else {
                    uSDKLogger.e("logBestList<%s> a can not understand device type", devId);
                    break;
                }
                sb.append("—")
                        .append(getPriority(device, iDevice))
                        .append("—")
                        .append(iDevice.getStatus());
            }
            uSDKLogger.d((sb.toString()));
        }
    }
}
