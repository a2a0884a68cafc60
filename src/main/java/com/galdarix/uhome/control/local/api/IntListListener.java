package com.galdarix.uhome.control.local.api;

import java.util.List;

/**
 * 子设备增删监听
 *
 * <p>Package com.galdarix.uhome.control.local.api</p>
 */

public interface IntListListener {
    /**
     * 子设备添加通知
     *
     * @param devId        主设备id
     * @param subDeviceNos 添加的子设备编号列表
     */
    void onSubdeviceAdd(String devId, List<Integer> subDeviceNos);

    /**
     * 子设备删除通知
     *
     * @param devId        主设备id
     * @param subDeviceNos 删除的子设备编号列表
     */
    void onSubdeviceDel(String devId, List<Integer> subDeviceNos);
}
