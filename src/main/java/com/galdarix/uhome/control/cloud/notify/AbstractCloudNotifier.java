/*
 * Gives empty bodies for eight CloudNotifier callbacks and leaves onDeviceBind, onDeviceDeleted,
 * onTraceCallback and onFotaStatus for a concrete subclass to implement.
 */
package com.galdarix.uhome.control.cloud.notify;

/**
 * 抽象云回调接口
 * 设备绑定、设备删除、异步消息及fota状态回调由子类实现
 */
public abstract class AbstractCloudNotifier implements  CloudNotifier {

    /**
     * Each empty override ignores its event, so a subclass overrides only the callbacks it needs.
     */
    @Override
    public void onCloudState(String state, int errNo) {

    }

    @Override
    public void onCloudInfo(String info) {

    }

    @Override
    public void onDeviceUnbind(String token, String devId) {

    }

    @Override
    public void onInvalidToken(String token) {

    }

    @Override
    public void onDeviceAdded(String deviceId, int onLine, String uplusId) {

    }

    @Override
    public void onResourceConnectState(long handle, String rscId, int status) {

    }

    @Override
    public void onResourceData(long handle, String resName, String data) {

    }

    @Override
    public void onResourceEvent(long handle, int event) {

    }
}
