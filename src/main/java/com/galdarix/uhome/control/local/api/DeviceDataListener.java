package com.galdarix.uhome.control.local.api;

/**
 * 设备透传数据回调
 *
 * <p>Package com.galdarix.uhome.control.local.api</p>
 */

public interface DeviceDataListener {
    /**
     * 设备透传数据处理
     *
     * @param devId   目标设备id
     * @param dataBuf 数据buffer
     */
    void onRawDataReceived(String devId, byte[] dataBuf);

    /**
     * 设备透传字节数据处理
     *
     * @param devId   目标设备id
     * @param safe    数据安全类型
     * @param dataLen 数据长度
     * @param data    数据内容
     */
    void onDataReceived(String devId, int safe, int dataLen, byte[] data);
}
