/*
 * Serializable wrapper that exposes a DeviceConfigInfo through the SDK's own types. Most getters
 * and setters forward to the inner object, the device type and AP list are mapped into uSDK
 * constant types, and the access-gateway accessors are fixed stubs. Both constructors guarantee a
 * non-null inner object, so the forwarding methods always have something to call.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.Converter;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.config.model.DeviceConfigAp;
import com.galdarix.uhome.config.model.DeviceConfigInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 模组配置信息数据对象
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class uSDKDeviceConfigInfo implements Serializable {

    /**
     * Serializable version
     */
    private static final long serialVersionUID = 9022068141696663847L;

    private DeviceConfigInfo mDeviceConfigInfo;

    /**
     * 设备配置信息构造函数
     */
    public uSDKDeviceConfigInfo() {
        // Starts with an empty DeviceConfigInfo so each accessor has an object to forward to.
        this.mDeviceConfigInfo = new DeviceConfigInfo();
    }

    /**
     * 根据提供的配置信息构造配置信息实例
     *
     * @param deviceConfigInfo 配置信息
     */
    public uSDKDeviceConfigInfo(final DeviceConfigInfo deviceConfigInfo) {
        // A null argument is replaced by a fresh DeviceConfigInfo; a non-null one is kept as the
        // same instance, so changes through either reference are seen by both.
        if (deviceConfigInfo != null) {
            this.mDeviceConfigInfo = deviceConfigInfo;
        } else {
            this.mDeviceConfigInfo = new DeviceConfigInfo();
        }
    }

    protected DeviceConfigInfo getDeviceConfigInfo() {
        // Returns the live inner object, so changes made through it show up in this wrapper.
        return mDeviceConfigInfo;
    }

    public String getMainGatewayDomain() {
        return mDeviceConfigInfo.getMainGatewayDomain();
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        mDeviceConfigInfo.setMainGatewayDomain(mainGatewayDomain);
    }

    public int getMainGatewayPort() {
        return mDeviceConfigInfo.getMainGatewayPort();
    }

    public void setMainGatewayPort(int mainGatewayPort) {
        mDeviceConfigInfo.setMainGatewayPort(mainGatewayPort);
    }

    /**
     * @return null
     * @deprecated 已废弃，始终返回 null
     */
    @Deprecated
    public String getAccessGatewayDomain() {
        return null;
    }

    /**
     * @deprecated 已废弃，不做任何处理
     */
    @Deprecated
    public void setAccessGatewayDomain(String accessGatewayDomain) {
    }

    /**
     * @return 0
     * @deprecated 已废弃，始终返回 0
     */
    @Deprecated
    public int getAccessGatewayPort() {
        return 0;
    }

    /**
     * @deprecated 已废弃，不做任何处理
     */
    @Deprecated
    public void setAccessGatewayPort(int accessGatewayPort) {
    }

    public String getEProtocolVer() {
        return mDeviceConfigInfo.getProtocolVersion();
    }

    public String getTypeIdentifier() {
        return mDeviceConfigInfo.getUplusId();
    }

    public uSDKDeviceTypeConst getType() {
        // Looks up uSDKDeviceTypeConst by the code of the inner object's device type.
        return uSDKDeviceTypeConst.getInstance(mDeviceConfigInfo.getDeviceType().getCode());
    }

    public String getMac() {
        // The MAC lives in the inner object's device id field, so getMac and setMac read and write
        // that id.
        return mDeviceConfigInfo.getDevId();
    }

    public void setMac(String mac) {
        mDeviceConfigInfo.setDevId(mac);
    }

    public List<uSDKDeviceConfigInfoAP> getAplist() {

        // Each DeviceConfigAp becomes a uSDKDeviceConfigInfoAP carrying its SSID and power, with
        // the encryption type looked up by the enum name of the inner encryption type.
        Converter<DeviceConfigAp, uSDKDeviceConfigInfoAP> converter =
                mCpsDeviceConfigAp -> new uSDKDeviceConfigInfoAP(mCpsDeviceConfigAp.getSsid(),
                mCpsDeviceConfigAp.getPower(), uSDKApEncryptionTypeConst.getInstance(mCpsDeviceConfigAp.getEncryptionType().name()));

        // convertList applies the converter to each AP in the inner list.
        return CollectionUtil.convertList(mDeviceConfigInfo.getApList(), converter);
    }

    /**
     * 保留接口，请使用新接口
     *
     * @see #setApSsid(String)
     */
    @Deprecated
    public void setApSid(String apSid) {
        // Both names write the same inner SSID field.
        setApSsid(apSid);
    }

    public void setApSsid(String apSsid) {
        mDeviceConfigInfo.setApSsid(apSsid);
    }

    public String getApSsid() {
        return mDeviceConfigInfo.getApSsid();
    }

    public void setApPassword(String apPassword) {
        mDeviceConfigInfo.setApPassword(apPassword);
    }

    public String getApPassword() {
        return mDeviceConfigInfo.getApPassword();
    }

    public int getServerSeconds() {
        return mDeviceConfigInfo.getServerSeconds();
    }

    public void setServerSeconds(int serverSeconds) {
        mDeviceConfigInfo.setServerSeconds(serverSeconds);
    }

    public int getSeconds() {
        return mDeviceConfigInfo.getSeconds();
    }

    public void setSeconds(int seconds) {
        mDeviceConfigInfo.setSeconds(seconds);
    }

    public String getCountry() {
        return mDeviceConfigInfo.getCountry();
    }

    public void setCountry(String country) {
        mDeviceConfigInfo.setCountry(country);
    }

    @Override
    public String toString() {
        // Prints the inner DeviceConfigInfo, so this class's output matches that object's format.
        return mDeviceConfigInfo.toString();
    }

}
