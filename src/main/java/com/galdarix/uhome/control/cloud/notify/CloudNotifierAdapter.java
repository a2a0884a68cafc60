/*
 * Implements every CloudNotifier callback with an empty body. A listener can extend it and
 * override just the events it needs. AbstractCloudNotifier, by contrast, still leaves four
 * callbacks abstract.
 */
package com.galdarix.uhome.control.cloud.notify;

/**
 * 云回调通知接口适配类
 */
public class CloudNotifierAdapter implements CloudNotifier {

    /**
     * Each method here ignores its arguments, so an event whose callback is not overridden is
     * dropped without effect when the dispatcher calls it.
     */
    @Override
    public void onCloudState(String state, int errNo) {

    }

    @Override
    public void onCloudInfo(String info) {

    }

    @Override
    public void onDeviceBind(String token, String devId, String typeId) {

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
    public void onDeviceDeleted(String deviceId, int errNo, int reason) {

    }

    @Override
    public void onTraceCallback(String traceId, String bid, String bName, String sys, int code) {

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

    @Override
    public void onFotaStatus(String deviceId, int errNum, int status) {

    }
}
