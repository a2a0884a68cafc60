/*
 * A view of one device that keeps its own id but reads and writes every other attribute through a
 * DeviceInfo record, looked up once from DeviceManager at construction. For a sub-device that
 * record is the parent's, so address, port, security and busy values come from and go to the
 * parent, while getDevId still returns the sub-device's own id. Only the constructor assigns the
 * record, so later changes in DeviceManager's mapping are not picked up.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

public class BaseDeviceInfo {

    // 设备 ID
    private String deviceId;

    private String parentDevId;

    private DeviceInfo deviceInfo;

    /**
     * TextUtils.isEmpty treats both null and "" as absent. So ("d1", "") leaves parentDevId null
     * and binds to d1's record, while ("s1", "p1") stores p1 and binds to p1's record.
     */
    protected BaseDeviceInfo(String devId, String parentDevId) {
        this.deviceId = devId;
        if (!TextUtils.isEmpty(parentDevId)) {
            this.parentDevId = parentDevId;
            this.deviceInfo = DeviceManager.getInstance().getDevice(parentDevId);
        } else {
            this.deviceInfo = DeviceManager.getInstance().getDevice(devId);
        }
    }


    /**
     * Null for a top-level device, including one built with an empty parent id.
     */
    public String getParentDevId(){
        return parentDevId;
    }

    /**
     * 获取设备 uplus ID
     * 
     * @return 设备 uplus ID
     */
    public String getUplusId() {
        return this.deviceInfo.getUplusId();
    }

    /**
     * 设置设备 uplus ID
     * 
     * @param uplusId
     *            设备 uplus ID
     */
    public void setUplusId(String uplusId) {
    	this.deviceInfo.setUplusId(uplusId);
    }

    /**
     * 获取设备 ID
     * 
     * @return 设备 ID
     */
    public String getDevId() {
        return deviceId;
    }

    /**
     * 设置设备 ID
     * @param devId
     */
    public void setDevId(String devId) {
    	// Both the local id and the resolved record's id change, and when that record belongs to a
    	// parent, the parent record's id is overwritten too.
    	this.deviceId = devId;
        this.deviceInfo.setDevId(devId);
    }

    /**
     * 获取设备 WiFi MAC 地址
     * 
     * @return 设备 WiFi MAC 地址
     */
    public String getMac() {
        return deviceInfo.getWifiMac();
    }

    /**
     * 获取设备协议类型
     * 
     * @return 设备协议类型
     */
    public DevProtocolType getDevProtocolType() {
        return deviceInfo.getDevProtocolType();
    }

    /**
     * 获取设备网络状态信息
     * 
     * @return 设备网络状态信息
     */
    public DeviceType getProtocol() {
        return deviceInfo.getProtocol();
    }

    /**
     * 设置设备 IP
     * 
     * @param ip
     *            设备 IP
     */
    public void setIp(String ip) {
    	this.deviceInfo.setIpv4(ip);
    }

    /**
     * 获取设备 IP
     * 
     * @return 设备 IP
     */
    public String getIp() {
        return deviceInfo.getIpv4();
    }

    /**
     * 设置设备端口号
     * @param port 端口号
     */
    public void setPort(int port){
    	this.deviceInfo.setPort(port);
    }

    /**
     * 获取设备端口号
     * @return 端口号
     */
    public int getPort(){
        return this.deviceInfo.getPort();
    }

    public void setSharedPort(int sharedPort) {
    	this.deviceInfo.setSharedPort(sharedPort);
    }

    /**
     * 获得sharedPort
     */
    public int getSharedPort() {
        return this.deviceInfo.getSharedPort();
    }
    
    public int getSecurityVersion() {
        return this.deviceInfo.getSecurityVersion();
    }
    
    public String getSecurityVersionName() {
        return this.deviceInfo.getSecurityVersionName();
    }

    public void setSecurityVersion(int securityVersion) {
    	this.deviceInfo.setSecurityVersion(securityVersion);
    }
    
    public boolean isBusy() {
        return deviceInfo.isBusy();
    }

    /**
     * The flag is stored in the resolved record, so for a sub-device this sets the parent's busy
     * flag.
     */
    public void setBusy(boolean busy) {
        this.deviceInfo.setBusy(busy);
    }

    public DeviceStatusInfo getDeviceType() {
        return this.deviceInfo.getDeviceType();
    }
    
    /**
     * 获取设备中类型ID
     * 
     * @return 设备中类型ID
     */
    public int getMiddleType() {
        return this.deviceInfo.getMiddleType();
    }

    public void setSoftwareType(String softwareType) {
    	deviceInfo.setSoftwareType(softwareType);;
    }

    public String getSoftwareType() { return deviceInfo.getSoftwareType();}

    public String getSpecialId() {
        return deviceInfo.getSpecialId();
    }

    public int getAccessoryWifi() {
        return deviceInfo.getAccessoryWifi();
    }

    public String getProductCode() {
        return deviceInfo.getProductCode();
    }

    @Override
    public String toString() {
        // mDevId is read from the record, not from the deviceId field, so for a sub-device it can
        // differ from getDevId().
        return "BaseDeviceInfo{" +
                "mDevId=" + deviceInfo.getDevId() +
                ", mUplusId=" + deviceInfo.getUplusId() +
                ", mIp=" + deviceInfo.getIpv4() +
                ", mPort=" + deviceInfo.getPort() +
                ", mSharedPort=" + deviceInfo.getSharedPort() +
                ", mTypeInfo=" + deviceInfo.getTypeInfo() +
                ", mSecurityVersion=" + deviceInfo.getSecurityVersion() +
                ", mSecurityVersionName=" + deviceInfo.getSecurityVersionName() +
                ", mBusy=" + deviceInfo.isBusy() +
                ", mSoftwareType=" + deviceInfo.getSoftwareType() +
                ", mProductCode=" + deviceInfo.getProductCode() +
                '}';
    }
}
