/*
 * Holds the known state of one device: ids, addresses, ports, protocol and security settings,
 * versions and timestamps. Through its ChangeMonitors it reports changes to selected properties.
 * The busy, UplusID, IPv4, port, security version and protocol type setters compare the old and
 * new values, and only on a real change store the value and call notifyChange. notifyChange runs
 * the value listeners registered for that property and then the type-only ones. setUplusId also
 * refreshes typeInfo from DirectoryProvider, which the device type getters read through.
 * setProtocol and setSecurityVersionName derive the protocol type and the numeric security version
 * from their input.
 */
package com.galdarix.uhome.usdk.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备信息.
 */
public class DeviceInfo {

    /**
     * 监听DeviceInfo某项内容变化的回调接口,获取属性改变之前和之后的值
     * @param <T> DeviceInfo的某属性的类型
     */
    public interface ValueChangeListener<T> {
        /**
         * Receives the value before and after the change; int and boolean properties arrive boxed,
         * because notifyChange passes them as Object.
         */
        void onValueChanged(T oldValue, T newValue);
    }

    /**
     * 仅仅获取改变的属性名称
     */
    public interface TypeChangeListener {
        /**
         * Receives only the property that changed, and is called after every value listener for
         * that property has run.
         */
        void onChange(DeviceInfoProperty type);
    }

    /** 设备信息的属性名称 */
    public enum DeviceInfoProperty{
        BUSY,
        UPLUS_ID,
        IP,
        PORT,
        SHARE_PORT,
        DEV_PROTOCOL_TYPE,
        SECURITY_VERSION,
    }

    /**
     * Device communication protocol type(UWT/COAP)
     */
    private DeviceType protocol;

    /**
     * Device module.
     */
    private String module;

    /**
     * Device id.
     */
    private String devId;

    /**
     * Device wifi mac.
     */
    private String wifiMac;

    /**
     * Ble device id.
     */
    private String bleDevId;

    /**
     * The UplusID.
     */
    private String uplusId;

    /**
     * IPV4.
     */
    private String ipv4;

    /**
     * IPV6.
     */
    private String ipv6;

    /**
     * Software type of Device.
     */
    private String softwareType;

    /**
     * Device protocol version.
     */
    private String protocolVers;

    /**
     * Product code of Device.
     */
    private String productCode;

    /**
     * Local port.
     */
    private int port;

    /**
     * Written by setSharedPort without any change notification, unlike port.
     */
    private int sharedPort;

    /**
     * Changed through setBusy, which notifies BUSY listeners only when the flag actually flips.
     */
    private boolean busy;

    /**
     * Security version.
     */
    private int securityVersion;

    /**
     * Text form of the security level; setSecurityVersionName derives securityVersion from it.
     */
    private String securityVersionName;

    private boolean supportNetworkQuality;

    private int smartlinkSeed;

    private int configMode;

    /**
     * Hardware version.
     */
    private String hardwareVer;

    /**
     * Software version.
     */
    private String softwareVer;

    /**
     * 配接附件WiFi(多功能智能转接)
     */
    private int accessoryWifi;

    /**
     * Derived from the UplusID in setUplusId via DirectoryProvider. getDeviceType, getMiddleType
     * and getSpecialId read through it and fall back to null or 0 while it is unset.
     */
    private DirectoryProvider.TypeInfo typeInfo;

    /**
     * 通信协议类型(标准/EPP).
     */
    private DevProtocolType devProtocolType;

    /**
     * 绑定时间戳.
     */
    private long bindTimestamp;

    /**
     * 最后一次获取时间戳.
     */
    private long updateTime;

    /**
     * Listener registry of this instance; DeviceManager clears it when the last reference to the
     * device is released.
     */
    ChangeMonitors monitors = new ChangeMonitors();

    /**
     * Callers register listeners on the returned object; this class assigns the field only at
     * construction.
     */
    public ChangeMonitors getMonitors() {
        return monitors;
    }

    /**
     * 默认实例化.
     */
    protected DeviceInfo() {

    }

    /**
     * 获取DeviceID.
     *
     * @return the dev id
     */
    public String getDevId() {
        return devId;
    }

    /**
     * 设置DeviceID.
     *
     * @param devId the dev id
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * 获取UplusID.
     *
     * @return the uplus id
     */
    public String getUplusId() {
        return uplusId;
    }

    /**
     * 设置UplusID.
     *
     * @param uplusId
     */
    public void setUplusId(String uplusId) {
        String lastUplusId = this.uplusId;
        // When the stored id is null or empty, the new value is always applied and notified, even
        // if it is empty too; otherwise equals decides. Example: stored "A", new "A" leaves
        // everything alone; stored "", new "" refreshes typeInfo and calls listeners with ("",
        // "").
        if (TextUtils.isEmpty(lastUplusId) || !lastUplusId.equals(uplusId)) {
            this.uplusId = uplusId;
            // typeInfo is refreshed before listeners run, so a UPLUS_ID listener already sees the
            // new type through getDeviceType.
            setTypeInfo(DirectoryProvider.getTypeInfo(uplusId));
            monitors.notifyChange(DeviceInfoProperty.UPLUS_ID, lastUplusId, uplusId);
        }
    }

    /**
     * 协议标识.
     * 
     * @return 协议
     */
    public DeviceType getProtocol() {
        return protocol;
    }

    /**
     * 协议标识.
     * 
     * @param protocol 协议
     */
    public void setProtocol(DeviceType protocol) {
        DevProtocolType tempDevProtocolType;
        this.protocol = protocol;
        // A null protocol throws NullPointerException here, after the field has already been
        // assigned, since a switch on an enum dereferences it.
        switch (protocol) {
            case UWT_DEV:
            case UWT_DEV_SAFE:
                tempDevProtocolType = DevProtocolType.DEV_PROT_EPP;
                break;
            case COAP_CAE_DEV_STD:
            case COAP_CAE_DEV_STD_SAFE:
                tempDevProtocolType = DevProtocolType.DEV_PROT_STD;
                break;
            case BLE_CAE_DEV_EPP:
            case BLE_CAE_DEV_EPP_SAFE:
                tempDevProtocolType = DevProtocolType.DEV_PROT_BT_EPP;
                break;
            // Any other DeviceType falls back to EPP, the same default that
            // DevProtocolType.fromName and fromIndex use.
            default:
                tempDevProtocolType = DevProtocolType.DEV_PROT_EPP;
        }
        // Routed through the private setter, so DEV_PROTOCOL_TYPE listeners fire only when the
        // derived type differs. For example, going from UWT_DEV to UWT_DEV_SAFE keeps EPP and
        // notifies no one.
        setDevProtocolType(tempDevProtocolType);
    }

    /**
     * IP4地址.
     * 
     * @return IP4地址
     */
    public String getIpv4() {
        return ipv4;
    }

    /**
     * IP4地址.
     * 
     * @param ipv4 IP4地址
     */
    public void setIpv4(String ipv4) {
        String lastIpv4 = this.ipv4;
        // Same rule as setUplusId: a null or empty stored address always takes the new value and
        // notifies; otherwise only a different string does.
        if (TextUtils.isEmpty(lastIpv4) || !lastIpv4.equals(ipv4)) {
            this.ipv4 = ipv4;
            monitors.notifyChange(DeviceInfoProperty.IP, lastIpv4, ipv4);
        }
    }

    /**
     * 端口.
     * 
     * @return 端口
     */
    public int getPort() {
        return port;
    }

    /**
     * 端口.
     * 
     * @param port 端口
     */
    public void setPort(int port) {
        int lastPort = this.port;
        // Primitive comparison, so setting the same port twice notifies once; listeners get boxed
        // Integer values.
        if (lastPort != port) {
            this.port = port;
            monitors.notifyChange(DeviceInfoProperty.PORT, lastPort, port);
        }
    }

    /**
     * 端口.
     * @return 端口
     */
    public int getSharedPort() {
        return sharedPort;
    }

    /**
     * 端口.
     * @param sharedPort 端口
     */
    public void setSharedPort(int sharedPort) {
        this.sharedPort = sharedPort;
    }

    /**
     * Gets type info.
     *
     * @return the type info
     */
    public DirectoryProvider.TypeInfo getTypeInfo() {
        return typeInfo;
    }

    /**
     * Sets type info.
     *
     * @param typeInfo the type info
     */
    public void setTypeInfo(DirectoryProvider.TypeInfo typeInfo) {
        // Plain store without notification; setUplusId overwrites it each time the UplusID
        // changes.
        this.typeInfo = typeInfo;
    }

    /**
     * 安全版本.
     * 
     * @return 安全版本
     */
    public int getSecurityVersion() {
        return securityVersion;
    }

    /**
     * 安全版本.
     * 
     * @param securityVersion 安全版本
     */
    public void setSecurityVersion(int securityVersion) {
        int lastSecurity = this.securityVersion;
        // Only a different number is stored and reported, so mapping two names to the same
        // version, such as "0.5.0" then "1.1.0", notifies nothing the second time.
        if (lastSecurity != securityVersion) {
            this.securityVersion = securityVersion;
            monitors.notifyChange(DeviceInfoProperty.SECURITY_VERSION, lastSecurity, this.securityVersion);
        }
    }

    /**
     * Gets security version name.
     *
     * @return the security version name
     */
    public String getSecurityVersionName() {
        return securityVersionName;
    }

    /**
     * Sets security version name.
     *
     * @param securityVersionName the security version name
     */
    public void setSecurityVersionName(String securityVersionName) {
        // The name is stored before the mapping, so it is kept even when it maps to version 0.
        this.securityVersionName = securityVersionName;
        // This check also keeps the switch below from throwing NullPointerException, since
        // switching on a null String throws.
        if(TextUtils.isEmpty(securityVersionName)){
            setSecurityVersion(0);
            return;
        }
        // "1.0.0" gives 1, "0.5.0" or "1.1.0" gives 2, "psk0" gives 4, and any other text gives 0.
        // Each result goes through setSecurityVersion, which applies its change check.
        switch (securityVersionName) {
            case "1.0.0":
                setSecurityVersion(1);
                break;
            case "0.5.0":
            case "1.1.0":
                setSecurityVersion(2);
                break;
            case "psk0":
                setSecurityVersion(4);
                break;
            default:
                setSecurityVersion(0);
                break;
        }
    }

    /**
     * 是否忙.
     * 
     * @return true:忙 false:不忙
     */
    public boolean isBusy() {
        return busy;
    }

    /**
     * 是否忙.
     * @param busy true:忙 false:不忙
     */
    public void setBusy(boolean busy) {
        boolean lastBusy = this.busy;
        // Listeners receive boxed Boolean values, old first.
        if (lastBusy != busy) {
            this.busy = busy;
            monitors.notifyChange(DeviceInfoProperty.BUSY, lastBusy, this.busy);
        }
    }

    /**
     * IP6地址.
     * 
     * @return IP6地址
     */
    public String getIpv6() {
        return ipv6;
    }

    /**
     * IP6地址.
     * 
     * @param ipv6 IP6地址
     */
    public void setIpv6(String ipv6) {
        // Unlike setIpv4, this stores silently and no listener hears of IPv6 changes.
        this.ipv6 = ipv6;
    }

    /**
     * 设备软件类型(设备类型标识).
     * 
     * @return 设备软件类型(设备类型标识)
     */
    public String getSoftwareType() {
        return softwareType;
    }

    /**
     * 设备软件类型(设备类型标识).
     * 
     * @param softwareType 设备软件类型(设备类型标识)
     */
    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public DevProtocolType getDevProtocolType() {
        return devProtocolType;
    }

    /**
     * Private, so the protocol type changes only through setProtocol; enum constants are compared
     * by identity.
     */
    private void setDevProtocolType(DevProtocolType devProtocolType) {
        DevProtocolType lastProtocolType = this.devProtocolType;
        if (lastProtocolType != devProtocolType) {
            this.devProtocolType = devProtocolType;
            monitors.notifyChange(DeviceInfoProperty.DEV_PROTOCOL_TYPE, lastProtocolType, this.devProtocolType);
        }
    }

    public String getProtocolVers() {
        return protocolVers;
    }

    public void setProtocolVers(String protocolVers) {
        this.protocolVers = protocolVers;
    }

    public int getAccessoryWifi() {
        return accessoryWifi;
    }

    public void setAccessoryWifi(int accessoryWifi) {
        this.accessoryWifi = accessoryWifi;
    }

    /**
     * 设备大类型名称.
     * 
     * @return 设备大类型名称
     */
    public DeviceStatusInfo getDeviceType() {
        // Logs an error and returns null until an UplusID has produced typeInfo.
        if (typeInfo == null) {
            uSDKLogger.e("getDeviceType fail typeInfo is null");
            return null;
        }
        return typeInfo.getDeviceType();
    }

    /**
     * 设备中类型ID.
     * 
     * @return 设备中类型ID
     */
    public int getMiddleType() {
        // Returns 0 when typeInfo is unset, after logging an error.
        if (typeInfo == null) {
            uSDKLogger.e("getMiddleType fail typeInfo is null");
            return 0;
        }
        return typeInfo.getMiddleType();
    }

    /**
     * 设备细分类型ID.
     * 
     * @return 设备细分类型ID
     */
    public String getSpecialId() {
        // Returns null when typeInfo is unset, after logging an error.
        if (typeInfo == null) {
            uSDKLogger.e("getSpecialId fail typeInfo is null");
            return null;
        }
        return typeInfo.getSpecialId();
    }

    /**
     * Gets product code.
     *
     * @return the product code
     */
    public String getProductCode() {
        return productCode;
    }

    /**
     * Sets product code.
     *
     * @param productCode the product code
     */
    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Is support network quality boolean.
     *
     * @return the boolean
     */
    public boolean isSupportNetworkQuality() {
        return supportNetworkQuality;
    }

    /**
     * Sets support network quality.
     *
     * @param supportNetworkQuality the support network quality
     */
    public void setSupportNetworkQuality(boolean supportNetworkQuality) {
        this.supportNetworkQuality = supportNetworkQuality;
    }

    /**
     * Gets smartlink seed.
     *
     * @return the smartlink seed
     */
    public int getSmartlinkSeed() {
        return smartlinkSeed;
    }

    /**
     * Sets smartlink seed.
     *
     * @param smartlinkSeed the smartlink seed
     */
    public void setSmartlinkSeed(int smartlinkSeed) {
        this.smartlinkSeed = smartlinkSeed;
    }

    /**
     * Gets config mode.
     *
     * @return the config mode
     */
    public int getConfigMode() {
        return configMode;
    }

    /**
     * Sets config mode.
     *
     * @param configMode the config mode
     */
    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    /**
     * Gets wifi mac.
     *
     * @return the wifi mac
     */
    public String getWifiMac() {
        return wifiMac;
    }

    /**
     * Sets wifi mac.
     *
     * @param wifiMac the wifi mac
     */
    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    /**
     * Gets ble dev id.
     *
     * @return the ble dev id
     */
    public String getBleDevId() {
        return bleDevId;
    }

    /**
     * Sets ble dev id.
     *
     * @param bleDevId the ble dev id
     */
    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    /**
     * 对应设备的模块号.
     * 
     * @return 模块ID
     */
    public String getModule() {
        return module;
    }

    /**
     * 对应设备的模块号.
     * 
     * @param module 模块ID
     */
    public void setModule(String module) {
        this.module = module;
    }

    /**
     * 最后刷新时间戳.
     * 
     * @return 刷新时间戳
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * 最后刷新时间戳.
     * 
     * @param updateTime 刷新时间戳
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Get bind timestamp.
     *
     * @return the bind timestamp
     */
    public long getBindTimestamp() {
        return bindTimestamp;
    }

    /**
     * Set bind timestamp.
     * 更新只生效新的bindTimestamp
     * @param bindTimestamp the bindTimestamp
     */
    public void setBindTimestamp(long bindTimestamp) {
        // Keeps the largest value seen. With 100 stored, 90 is ignored and 120 replaces it. Since
        // the field starts at 0, zero or negative values never take effect.
        if(bindTimestamp > this.bindTimestamp){
            this.bindTimestamp = bindTimestamp;
        }
    }

    /**
     * Compares every descriptive field except monitors, bindTimestamp and updateTime. It also
     * requires the exact same runtime class, so a plain DeviceInfo never equals a subclass
     * instance holding the same data.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInfo that = (DeviceInfo) o;
        return port == that.port &&
                sharedPort == that.sharedPort &&
                busy == that.busy &&
                securityVersion == that.securityVersion &&
                supportNetworkQuality == that.supportNetworkQuality &&
                smartlinkSeed == that.smartlinkSeed &&
                configMode == that.configMode &&
                accessoryWifi == that.accessoryWifi &&
                (module != null ? module.equals(that.module) : that.module == null) &&
                (devId != null ? devId.equals(that.devId) : that.devId == null) &&
                (wifiMac != null ? wifiMac.equals(that.wifiMac) : that.wifiMac == null) &&
                (bleDevId != null ? bleDevId.equals(that.bleDevId) : that.bleDevId == null) &&
                (uplusId != null ? uplusId.equals(that.uplusId) : that.uplusId == null) &&
                (ipv4 != null ? ipv4.equals(that.ipv4) : that.ipv4 == null) &&
                (ipv6 != null ? ipv6.equals(that.ipv6) : that.ipv6 == null) &&
                protocol == that.protocol &&
                (softwareType != null ? softwareType.equals(that.softwareType) : that.softwareType == null) &&
                (protocolVers != null ? protocolVers.equals(that.protocolVers) : that.protocolVers == null) &&
                (productCode != null ? productCode.equals(that.productCode) : that.productCode == null) &&
                (securityVersionName != null ? securityVersionName.equals(that.securityVersionName) : that.securityVersionName == null) &&
                (hardwareVer != null ? hardwareVer.equals(that.hardwareVer) : that.hardwareVer == null) &&
                (softwareVer != null ? softwareVer.equals(that.softwareVer) : that.softwareVer == null) &&
                (typeInfo != null ? typeInfo.equals(that.typeInfo) : that.typeInfo == null) &&
                devProtocolType == that.devProtocolType;
    }

    @Override
    public int hashCode() {
        // monitors is left out here, as in equals, so equal objects with different
        // ChangeMonitors instances hash alike.
        int result = 0;
        // Folds the same fields as equals with the factor 31, so objects differing only in
        // bindTimestamp or updateTime hash alike.
        result = 31 * result + (module != null ? module.hashCode() : 0);
        result = 31 * result + (devId != null ? devId.hashCode() : 0);
        result = 31 * result + (wifiMac != null ? wifiMac.hashCode() : 0);
        result = 31 * result + (bleDevId != null ? bleDevId.hashCode() : 0);
        result = 31 * result + (uplusId != null ? uplusId.hashCode() : 0);
        result = 31 * result + (ipv4 != null ? ipv4.hashCode() : 0);
        result = 31 * result + (ipv6 != null ? ipv6.hashCode() : 0);
        result = 31 * result + (protocol != null ? protocol.hashCode() : 0);
        result = 31 * result + (softwareType != null ? softwareType.hashCode() : 0);
        result = 31 * result + (protocolVers != null ? protocolVers.hashCode() : 0);
        result = 31 * result + (productCode != null ? productCode.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + sharedPort;
        result = 31 * result + (busy ? 1 : 0);
        result = 31 * result + securityVersion;
        result = 31 * result + (securityVersionName != null ? securityVersionName.hashCode() : 0);
        result = 31 * result + (supportNetworkQuality ? 1 : 0);
        result = 31 * result + smartlinkSeed;
        result = 31 * result + configMode;
        result = 31 * result + (hardwareVer != null ? hardwareVer.hashCode() : 0);
        result = 31 * result + (softwareVer != null ? softwareVer.hashCode() : 0);
        result = 31 * result + (typeInfo != null ? typeInfo.hashCode() : 0);
        result = 31 * result + (devProtocolType != null ? devProtocolType.hashCode() : 0);
        result = 31 * result + accessoryWifi;
        return result;
    }

    @Override
    public String toString() {
        // Includes bindTimestamp but not updateTime or the registered listeners.
        return "DeviceInfo{" +
                "module=" + module +
                ", devId=" + devId +
                ", wifiMac=" + wifiMac +
                ", bleDevId=" + bleDevId +
                ", uplusId=" + uplusId +
                ", ipv4=" + ipv4 +
                ", ipv6=" + ipv6 +
                ", protocol=" + protocol +
                ", softwareType=" + softwareType +
                ", protocolVers=" + protocolVers +
                ", productCode=" + productCode +
                ", port=" + port +
                ", sharedPort=" + sharedPort +
                ", busy=" + busy +
                ", securityVersion=" + securityVersion +
                ", supportNetworkQuality=" + supportNetworkQuality +
                ", smartlinkSeed=" + smartlinkSeed +
                ", configMode=" + configMode +
                ", hardwareVer=" + hardwareVer +
                ", softwareVer=" + softwareVer +
                ", typeInfo=" + typeInfo +
                ", devProtocolType=" + devProtocolType +
                ", bindTimestamp=" + bindTimestamp +
                '}';
    }

    /**
     * An inner class, so each instance belongs to one DeviceInfo. A property's listener list is
     * created on the first registration for that property.
     */
    public class ChangeMonitors{
        /**
         * Raw ValueChangeListener element type, so listeners receive Object values without
         * compile-time type checks.
         */
        private HashMap<DeviceInfoProperty, ArrayList<ValueChangeListener>> valueMonitors = new HashMap<>();
        private HashMap<DeviceInfoProperty, ArrayList<TypeChangeListener>> simpleMonitors = new HashMap<>();

        ChangeMonitors() {}

        /**
         * Duplicates are kept, so adding the same listener twice makes it run twice per change;
         * listeners stay until clear runs.
         */
        public synchronized void addValueMonitor(DeviceInfoProperty type, ValueChangeListener monitor) {
            ArrayList<ValueChangeListener> monitorList = valueMonitors.get(type);
            if (monitorList == null){
                monitorList = new ArrayList<>();
                valueMonitors.put(type, monitorList);
            }
            monitorList.add(monitor);
        }

        public synchronized void addListener(DeviceInfoProperty type, TypeChangeListener monitor){
            ArrayList<TypeChangeListener> monitorList = simpleMonitors.get(type);
            if (monitorList == null){
                monitorList = new ArrayList<>();
                simpleMonitors.put(type, monitorList);
            }
            monitorList.add(monitor);
        }

        /**
         * Drops all listeners of both kinds; DeviceManager calls it when the device's last
         * reference is released.
         */
        void clear(){
            valueMonitors.clear();
            simpleMonitors.clear();
        }

        /**
         * Listeners run while this lock is held, so a listener adding a monitor for the same
         * property re-enters safely; iteration runs over a copy, so the new monitor is first
         * called on the next change.
         */
        private synchronized void notifyChange(DeviceInfoProperty type, Object oldValue, Object newValue) {
            // If a listener throws, the rest of the loop is skipped and the exception reaches the
            // setter, whose field has already been updated.
            ArrayList<ValueChangeListener> monitorList = valueMonitors.get(type);
            if (monitorList != null) {
                for (ValueChangeListener monitor : new ArrayList<>(monitorList)) {
                    monitor.onValueChanged(oldValue, newValue);
                }
            }
            ArrayList<TypeChangeListener> monitorSimpleList = simpleMonitors.get(type);
            if (monitorSimpleList != null){
                for (TypeChangeListener monitor : new ArrayList<>(monitorSimpleList)) {
                    monitor.onChange(type);
                }
            }
        }
    }
}
