/*
 * Carries only the two identifiers that ConfigManager.startBleSimpleConfig takes, the Bluetooth
 * device ID and the device ID, as a mutable bean.
 */
package com.galdarix.uhome.config.model;

/**
 * 蓝牙配网超简化参数
 *
 */

public class BleCfgSimpleParam {
    //蓝牙设备ID
    private String bleDevId;

    //设备编号
    private String devId;


    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    @Override
    public String toString() {
        return "BleCfgSimpleParam{" +
                "bleDevId=" + bleDevId +
                ", devId='" + devId + '}';
    }
}
