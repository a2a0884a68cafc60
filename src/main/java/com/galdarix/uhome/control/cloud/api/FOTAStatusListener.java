package com.galdarix.uhome.control.cloud.api;

/**
 * FOTA状态变化监听器.
 */
public interface FOTAStatusListener {


    /**
     * 状态发生变化时触发
     *
     * @param fotaInfo 新的状态通知
     */
    void onFOTAStatus(FOTAStatusInfo fotaInfo);

}
