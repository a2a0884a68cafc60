/*
 * Selector for devices that can also be reached through a NoumenonDevice channel. It reuses all of
 * the base filtering, gives that channel a type score of 5, and logs lists that may contain it.
 * Like the default selector, it starts with keepOnline false.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.control.cloud.api.CloudDevice;
import com.galdarix.uhome.control.local.api.LocalDevice;
import com.galdarix.uhome.control.noumenon.device.NoumenonDevice;

import java.util.ArrayList;

/**
 * 天响应设备调度器
 */
public class NoumenonDeviceSelector extends BaseDeviceSelector {

    /**
     * Instantiates a new noumenon device selector.
     */
    public NoumenonDeviceSelector() {
        super(false);
    }

    /**
     * The base score is computed first and replaced only for an exact NoumenonDevice, which the
     * base scores as 0. A score of 5 beats LAN (3) at equal status, for example ready 55 against
     * 53, but a BLE channel scored 60 by the base still wins.
     */
    @Override
    protected int getTypePriority(uSDKDevice device, AbsControlDevice controlDevice) {
        if (device == null || controlDevice == null) return 0;
        int priority = super.getTypePriority(device, controlDevice);
        if (controlDevice.getClass().equals(NoumenonDevice.class)) {
            priority = 5;
        }
        return priority;

    }

    /**
     * Same log layout as DefaultDeviceSelector, but with a NoumenonDevice label and no
     * LocalBLEDevice label. A BLE entry therefore reaches the else branch, which logs an error and
     * stops the listing.
     */
    @Override
    protected void logBestList(uSDKDevice device, String prompt, ArrayList<AbsControlDevice> bestDeviceList) {
        if (device == null) return;
        String devId = device.getDeviceId();
        if (devId == null) devId = "noId";

        if (CollectionUtil.isNullOrEmpty(bestDeviceList)) {
            uSDKLogger.d("logBestList<%s> " + prompt + " null", devId);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("logBestList<%s> " + prompt, devId));
            for (AbsControlDevice iDevice : bestDeviceList) {
                if (iDevice instanceof CloudDevice) {
                    sb.append(" CloudDevice");
                } else if (iDevice instanceof LocalDevice) {
                    sb.append(" LocalDevice");
                } else if (iDevice instanceof NoumenonDevice) {
                    sb.append(" NoumenonDevice");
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
