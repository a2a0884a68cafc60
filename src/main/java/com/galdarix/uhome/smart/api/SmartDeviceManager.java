/*
 * Public singleton entry point of the smart-device module. Each operation passes its arguments
 * unchanged to the SmartDeviceService instance and returns whatever the service returns, so
 * asynchronous outcomes reach the caller through the supplied callbacks. Some calls land on a
 * service method with another name: updateDevice goes to bindDevice, getToken to getDevIdPrefix,
 * and startWifiScanDevice to startWifiScanInternal. Listeners are not stored here but registered
 * with the service.
 */
package com.galdarix.uhome.smart.api;

import android.content.Context;

import com.galdarix.uhome.smart.api.interfaces.DeviceManagerListener;
import com.galdarix.uhome.smart.api.interfaces.IScanListener;
import com.galdarix.uhome.smart.service.SmartDeviceService;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.TypedCallback;
import com.galdarix.uhome.usdk.smartdev.bind.SmartBindCallback;

import java.util.ArrayList;

@ApiAnnotation
public class SmartDeviceManager {

    public final static int INVALID_ID = -1;

    public final static int SUCCESS_CODE = 0;

    private SmartDeviceService service = SmartDeviceService.getInstance();

    /**
     * This is the holder idiom. The JVM loads Holder, and so builds the single instance, on the
     * first getInstance call, and class initialization makes that creation happen once even across
     * threads.
     */
    private static class Holder {
        private static SmartDeviceManager instance = new SmartDeviceManager();
    }

    @ApiAnnotation
    public static SmartDeviceManager getInstance() {
        return Holder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private SmartDeviceManager() {
    }

    /**
     * Must run before the other calls so the service knows the context and cloud endpoint.
     */
    public void init(Context context, String cloudUrl, int cloudPort, ErrorCallback cb) {
        service.init(context, cloudUrl, cloudPort, cb);
    }

    /**
     * 释放资源，并不会把module的静态实例规零
     */
    public void release(ErrorCallback cb) {
        service.release(cb);
    }

    /**
     * 授权设备
     */
    public void authorizeDevice(SmartDevice info, boolean isAuthDevice, TypedCallback<String> cb) {
        service.authorizeDevice(info, isAuthDevice, cb);
    }

    /**
     * Puts the phone-device on the router by SmartLink; progress and result go to the callback.
     */
    public void bindDeviceBySmartLink(String mac, String ssid, String bssid, String password, String token,
                                      int timeout, SmartBindCallback cb) {
        service.bindDeviceBySmartLink(mac, ssid, bssid, password, token, timeout, cb);
    }

    /**
     * 注册设备
     */
    public void registerDevice(SmartDevice info, TypedCallback<String> cb) {
        service.registerDevice(info, cb);
    }

    /**
     * 绑定设备
     */
    public void bindDevice(SmartDevice device, TypedCallback<String> cb) {
        service.bindDevice(device, cb);
    }

    /**
     * 更新设备，当前与bindDevice调用相同的服务方法
     */
    public void updateDevice(SmartDevice device, TypedCallback<String> cb) {
        // Forwards to the same service method as bindDevice, so both calls behave
        // identically.
        service.bindDevice(device, cb);
    }

    /**
     * 删除设备
     */
    public void unregisterDevice(String devId, TypedCallback<String> cb) {
        // Takes only the id, whereas register and bind take the whole SmartDevice.
        service.unregisterDevice(devId, cb);
    }

    /**
     * 获取token
     */
    public String getToken() {
        // The value comes from the service's getDevIdPrefix, not from a call named for tokens.
        return service.getDevIdPrefix();
    }

    /**
     * 获取模块内部缓存的设备列表
     */
    public ArrayList<SmartDevice> getDeviceList() {
        // Hands back the service's list without copying it here.
        return service.getDevices();
    }

    /**
     * 根据devId获取设备详情
     */
    public SmartDevice getDevice(String devId) {
        return service.getDeviceById(devId);
    }

    /**
     * getState and getStatus read different things: the SDK lifecycle as a SmartState enum, and
     * the cloud state as a raw int.
     */
    public SmartState getState() {
        return service.getSdkState();
    }

    public int getStatus() {
        return service.getCloudState();
    }

    /**
     * 设置设备管理监听器
     */
    public void addDeviceManagerListener(DeviceManagerListener listener) {
        service.addDeviceManagerListener(listener);
    }

    /**
     * 移除设备管理监听器
     */
    public void removeDeviceManagerListener(DeviceManagerListener listener) {
        service.removeDeviceManagerListener(listener);
    }

    /**
     * 注销
     */
    public void stop(ErrorCallback cb) {
        service.stop(cb);
    }

    /**
     * 重启设备网关
     */
    public void restart(ErrorCallback cb) {
        service.restart(cb);
    }

    /**
     * 获取设备绑定二维码
     */
    public void getBindQRCode(final SmartDevice info, double timeout, TypedCallback<String> cb) {
        service.getBindQRCode(info, timeout, cb);
    }

    /**
     * 用token认证设备
     */
    public void authDeviceWithToken(String token, String devId, double timeout, ErrorCallback cb) {
        service.authDeviceWithToken(token, devId, timeout, cb);
    }

    /**
     * 开启wifi扫描
     */
    @ApiAnnotation
    public void startWifiScanDevice(int timeout, ICallback<Void> cb) {
        // The timeout is an int here, while the bind QR code and auth calls take a double.
        service.startWifiScanInternal(timeout, cb);
    }

    /**
     * 关闭wifi扫描
     */
    @ApiAnnotation
    public void stopWifiScanDevice(ICallback<Void> cb) {
        service.stopWifiScanDevice(cb);
    }

    /**
     * 设置wifi设备扫描监听器
     */
    @ApiAnnotation
    public void setWifiScannerListener(IScanListener listener) {
        // Wi-Fi scan listeners go through a single setter, while device-manager listeners use the
        // add and remove pair above.
        service.setWifiScannerListener(listener);
    }
}
