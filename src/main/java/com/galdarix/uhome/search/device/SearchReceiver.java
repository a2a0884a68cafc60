package com.galdarix.uhome.search.device;

/**
 * Receives the smart-config (SmartLink) ACKs that SmartConfigManager gets from the search layer.
 */
public interface SearchReceiver {
    /**
     * 收到配置确认
     *
     * @param deviceId - 设备ID
     * @param seedId   - 配置序号
     * @param uplusId  - 设备uplusId
     */
    void onAckReceived(String deviceId, int seedId, String uplusId);
}
