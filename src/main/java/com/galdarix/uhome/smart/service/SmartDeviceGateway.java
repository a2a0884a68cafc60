/*
 * Exposes one process-wide gateway object that forwards each lifecycle, device-table, reporting,
 * binding and Wi-Fi pairing call to a single SmartDeviceNative instance and returns the native
 * result unchanged. The holder class builds the instance on the first getInstance call. The
 * constructor then connects the native layer's incoming user packages to the MessageCommunication
 * singleton before any caller can reach the object. No method adds logic of its own beyond
 * reshaping an argument.
 */
package com.galdarix.uhome.smart.service;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

/**
 * Forwards gateway and device calls to {@link SmartDeviceNative}.
 */
public class SmartDeviceGateway implements NativeSender {
    /**
     * Created once in the constructor and never reassigned, so every forwarding method talks to
     * the same native object.
     */
    private SmartDeviceNative nativeDevice;

    /**
     * Initialization-on-demand holder: the JVM initializes this nested class, and so constructs
     * the gateway, only when getInstance first reads the field. Class initialization guarantees
     * that construction runs once even with concurrent first callers.
     */
    private static class GatewayHolder {
        private static SmartDeviceGateway instance = new SmartDeviceGateway();
    }

    public static SmartDeviceGateway getInstance() {
        return GatewayHolder.instance;
    }

    private SmartDeviceGateway() {
        nativeDevice = new SmartDeviceNative();
        // Registered inside the constructor, so the package receiver is already in place by the
        // time any caller can obtain the instance and call initGateway.
        nativeDevice.setUserPackageReceive(MessageCommunication.getInstance());
    }

    public int initGateway(String domain, int port, String path, String hostMac) {
        return nativeDevice.init(domain, port, path, hostMac);
    }

    public int release(){
        return nativeDevice.release();
    }

    public void handleCallback(String json) {
        nativeDevice.callback(json);
    }

    /***************************************device operations *********************************
     ***************************************device operations *********************************/
    public String addDevice(String devId, String uplusId, String swVer, String hwVer, String swType, String hwType, String key) {
        return nativeDevice.addDevice(devId, uplusId, swVer, hwVer, swType, hwType, key);
    }

    public String addSlaveDevice(String slaveDevId, String uplusId, String swVer, String hwVer, String swType, String hwType, String key) {
        return nativeDevice.addSlaveDevice(slaveDevId, uplusId, swVer, hwVer, swType, hwType, key);
    }

    public String addDeviceByRandomPrefix(String devId, String uplusId, String swVer, String hwVer,String key,boolean isAuthDevice){
        return nativeDevice.addDeviceByRandomPrefix(devId, uplusId, swVer, hwVer,key,isAuthDevice);
    }

    public int delDevice(String deviceId) {
        return nativeDevice.delDevice(deviceId);
    }



    /** -------------------- 状态上报-----------------------*/
    public int reportStatus(String deviceId, String json) {
        return nativeDevice.reportStatus(deviceId, json);
    }

    /** -------------------- 告警上报-----------------------*/
    public int reportAlarm(String deviceId, String json) {
        return nativeDevice.reportAlarm(deviceId, json);
    }


    /** -------------------- 属性抄表 -----------------------*/
    //设备属性读响应
    public int reportReadRsp(String devId, int reqSn, String value, int result) {
        return nativeDevice.readRsp(devId, reqSn, value, result);
    }

    //设备属性写响应
    public int reportWriteRsp(String devId, int reqSn, int result) {
        return nativeDevice.writeRsp(devId, reqSn, result);
    }

    /**-------------------- 设备表操作 -----------------------*/
    //设备操作响应
    public int reportOpRsp(String devId, int reqSn, String json, int result) {
        return nativeDevice.opRsp(devId, reqSn, json, result);
    }

    public int reportBigData(String id, String type, String data, int len) {
        return nativeDevice.reportBigData(id, type, data, len);
    }


    /** -------------------- 绑定窗口 -----------------------*/
    public int bindWindow(String devId, String sn) {
        return nativeDevice.bindWindow(devId, sn);
    }

    public int businessUp(String devId, String type, byte[] data, int len){
        return nativeDevice.businessUp(devId, type, data, len);
    }

    public int refreshMdns(){
        return nativeDevice.refreshMdns();
    }

    public int restartDevGW(){
        return nativeDevice.restartDevGW();
    }

    public String getBindQRCode(String deviceId,String uplusId){
        return nativeDevice.getBindQRCode(deviceId,uplusId);
    }

    public int bindDevice(String devId, String token, String traceId,double timeout,int reqSn) {
        // The double timeout is narrowed with a cast, which truncates toward zero: 2.9 becomes 2
        // and 0.5 becomes 0, so fractional timeouts under one unit reach the native call as 0.
        return nativeDevice.bindDevice(devId, token, traceId, (int) timeout, reqSn);
    }

    /**
     * Satisfies the NativeSender contract without sending anything; the request is ignored and 0
     * is returned for every input, null included.
     */
    @Override
    public int send(BasicReq request) {
        return 0;
    }

    /** -------------------- 配网 -----------------------*/
    public int startWifiScan(int timeout){
        // The timeout is passed through untouched, so its unit and its accepted range are whatever
        // the native scan call applies.
        return nativeDevice.startWifiScanDevice(timeout);
    }
    public int stopWifiScan(){
        return nativeDevice.stopWifiScanDevice();
    }

    public int bindDeviceBySmartLink(String wifiMac, String ssid, String bssid, String password,String token, int timeout){
        return nativeDevice.bindDeviceBySmartLink(wifiMac,ssid,bssid,password,token,timeout);
    }

}
