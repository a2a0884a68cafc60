/*
 * Holds a device's configuration state, from identity and AP credentials to gateway, timing,
 * country and token values, in a serializable object. The setters for devId, ip and the AP fields
 * turn null into an empty string, and setDevId also upper-cases its input. updateDeviceInfo
 * replaces the identity and hotspot fields in one call, looks up the device type from the uplus
 * ID, and clears the gateway settings. Some accessors are protected, so only this package and
 * subclasses can read or change those fields.
 */
package com.galdarix.uhome.config.model;

import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备基本信息
 *
 */
public class DeviceConfigInfo implements Serializable {

    /**
     * Fixed so that the serialized form does not depend on the UID the JVM would otherwise compute
     * from the class structure.
     */
    private static final long serialVersionUID = 9022068141696663847L;

    public DeviceConfigInfo() {
    }
    private String uplusId = "";
    private String protocolVersion = "";
    private String devId = "";

    private String ip = "";
    /**
     * Starts null, unlike apBssid and apPassword, which start as empty strings; it becomes
     * non-null only through setApSsid.
     */
    private String apSsid;
    private String apBssid = "";
    private String apPassword = "";

    private String mainGatewayDomain = "";
    private int mainGatewayPort=0;
    /**
     * Stays UNKNOWN until updateDeviceInfo derives a type or setDeviceType sets one.
     */
    private DeviceStatusInfo deviceType = DeviceStatusInfo.UNKNOWN;
    /**
     * Starts empty; setApList and updateDeviceInfo store the caller's list reference itself, so
     * later changes to that list show through getApList.
     */
    private List<DeviceConfigAp> apList = new ArrayList<DeviceConfigAp>();
    private boolean wait;

    private int serverSeconds;
    private int seconds;
    private int mode = 1;
    private String country;
    private String token;

    public String getMainGatewayDomain() {
        return mainGatewayDomain;
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        this.mainGatewayDomain = mainGatewayDomain;
    }

    protected boolean isWait() {
        return wait;
    }

    protected void setWait(boolean wait) {
        this.wait = wait;
    }


    public int getMainGatewayPort() {
        return mainGatewayPort;
    }

    public void setMainGatewayPort(int main_gateway_port) {
        this.mainGatewayPort = main_gateway_port;
    }

    public void updateDeviceInfo(String protocolVersion, String uplusId, String devId, String ip, List<DeviceConfigAp> apList, int mode){
        // protocolVersion, uplusId, ip and apList are stored as passed, so a null ip stays null
        // here even though setIp would turn it into an empty string.
        this.protocolVersion = protocolVersion;
        this.uplusId = uplusId;
        // The device type comes from the uplusId argument via DirectoryProvider, so it matches the
        // uplus ID stored on the line above.
        this.deviceType = DirectoryProvider.getByUplusId(uplusId).getDeviceType();
        // Goes through the setter, so a null devId becomes empty and "ab12" becomes "AB12".
        this.setDevId(devId);
        this.ip=ip;
        this.apList = apList;
        // The gateway domain and port are reset, so values from an earlier setMainGatewayDomain or
        // setMainGatewayPort do not survive a device update.
        mainGatewayDomain = "";
        mainGatewayPort= 0;
        this.mode = mode;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public DeviceStatusInfo getDeviceType() {
        return deviceType;
    }

    protected void setDeviceType(DeviceStatusInfo deviceType) {
        this.deviceType = deviceType;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        // The null check must come before toUpperCase, which would throw on null.
        if (devId == null) {
            devId = "";
        }
        this.devId = devId.toUpperCase();
    }

    protected String getIp() {
        return ip;
    }

    protected void setIp(String ip) {
        if (ip == null) {
            ip = "";
        }
        this.ip = ip;
    }

    public List<DeviceConfigAp> getApList() {
        return apList;
    }

    protected void setApList(List<DeviceConfigAp> apList) {
        this.apList = apList;
    }

    public void setApSsid(String apSsid) {
        if (apSsid == null) {
            apSsid = "";
        }
        this.apSsid = apSsid;
    }

    public String getApSsid() {
        return this.apSsid;
    }

    public void setApBssid(String apBSsid) {
        if (apBSsid == null) {
            apBSsid = "";
        }
        this.apBssid = apBSsid;
    }

    public String getApBssid() {
        return this.apBssid;
    }

    public void setApPassword(String apPassword) {
        if (apPassword == null) {
            apPassword = "";
        }
        this.apPassword = apPassword;
    }

    public String getApPassword() {
        return this.apPassword;
    }

    public int getServerSeconds() {
        return serverSeconds;
    }

    public void setServerSeconds(int serverSeconds) {
        this.serverSeconds = serverSeconds;
    }

    public int getSeconds() {
        return this.seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Lists only the identity, gateway, country, mode and token fields; the IP, AP fields, device
     * type and timing values are left out.
     */
    public String toString() {
        return "DeviceConfigInfo{" +
                "uplusId=" + uplusId +
                ", devId=" + devId +
                ", mainGatewayDomain=" + mainGatewayDomain +
                ", mainGatewayPort=" + mainGatewayPort +
                ", country=" + country +
                ", mode=" + mode +
                ", token=" + token +
                '}';
    }
}
