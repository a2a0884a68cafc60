/*
 * Holds one device add or update notification, with each field bound to the JSON key named in its
 * annotation. SearchProtocol registers this class for both the add and the update names, and
 * getNotifyHandler hands every instance to a fresh DeviceUpdateHandler. That handler reads module
 * to choose a path, treats most int fields as flags compared against 1, and copies the rest into a
 * DeviceInfo. The accessors are plain get/set pairs with no checks.
 */
package com.galdarix.uhome.search.json.notify;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.search.notifier.DeviceUpdateHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * description: 设备添加或更新
 */
public class DeviceUpdateNotify extends BasicNotify {

    /**
     * Returns a new DeviceUpdateHandler per call, whose handleNotify casts the message back to
     * DeviceUpdateNotify.
     */
    @Override
    protected NotifyHandler getNotifyHandler() {
        return new DeviceUpdateHandler();
    }

    /**
     * Selects the handler path: a case-sensitive "cloud" only refreshes the bind time, "ble" or
     * "local" in any case go on, and any other value is dropped.
     */
    @JsonKey(name = "module")
    private String module;

    /**
     * Converted into the DeviceInfo protocol through DeviceType.parseType, for both ble and local
     * updates.
     */
    @JsonKey(name = "protocol")
    private String protocol;

    /**
     * The field name differs from its JSON key protVers; the value is copied to DeviceInfo
     * unchanged.
     */
    @JsonKey(name = "protVers")
    private String protocolVers;

    /**
     * Copied to DeviceInfo only on the local path.
     */
    @JsonKey(name = "uplusId")
    private String uplusId;

    /**
     * The lookup key for local updates and for cloud bind-time refreshes; on the local path it is
     * also written into DeviceInfo as the Wi-Fi MAC. On the ble path it is the id given to
     * postConfigDeviceDelete and is stored as the device id afterwards.
     */
    @JsonKey(name = "devId")
    private String devId;

    /**
     * Copied to DeviceInfo only on the local path.
     */
    @JsonKey(name = "softwareType")
    private String softwareType;

    @JsonKey(name = "hardwareType")
    private String hardwareType;

    /**
     * Copied to DeviceInfo on the local path, as is configMode below.
     */
    @JsonKey(name = "smartlinkSeed")
    private int smartlinkSeed;

    @JsonKey(name = "configMode")
    private int configMode;

    @JsonKey(name = "softwareVer")
    private String softwareVer;

    @JsonKey(name = "hardwareVer")
    private String hardwareVer;

    @JsonKey(name = "APConnected")
    private int apConnected;

    /**
     * Checked only for ble Wi-Fi accessory devices that are configurable: any value other than 1
     * drops the notification before anything is posted.
     */
    @JsonKey(name = "selfBind")
    private int selfBind;

    /**
     * For ble updates this, not devId, is the key used to fetch the DeviceInfo, and it is passed
     * as bleDevId to onDeviceFound.
     */
    @JsonKey(name = "bleDevId")
    private String bleDevId;

    /**
     * Bound from isLocalkeyValid; a controllable ble Wi-Fi accessory is dropped unless this is 1.
     */
    @JsonKey(name = "isLocalkeyValid")
    private int localkeyValid;

    /**
     * Bound from the key mac; it becomes the found-device id for ble devices whose accessoryWifi
     * is 1.
     */
    @JsonKey(name = "mac")
    private String wifiMac;

    /**
     * If either this or triggerConfigurable equals 1, a ble packet is routed to the device-found
     * path instead of a DeviceInfo update.
     */
    @JsonKey(name = "isConfigurable")
    private int configurable;

    /**
     * Bound from BDAddress; it is the found-device id when accessoryWifi is not 1, and an empty or
     * null value drops the packet.
     */
    @JsonKey(name = "BDAddress")
    private String bdAddress;

    @JsonKey(name = "udpPort")
    private int udpPort;

    /**
     * Read only on ble packets; a 1 here, with neither configurable flag at 1, leads to
     * postConfigDeviceDelete.
     */
    @JsonKey(name = "isControllable")
    private int controllable;

    @JsonKey(name = "isUpdatable")
    private int updatable;

    /**
     * Passed unchanged to onDeviceFound; it is not stored in DeviceInfo.
     */
    @JsonKey(name = "RSSI")
    private int rssi;

    /**
     * A value of 1 marks a Wi-Fi accessory: it switches the found-device id from bdAddress to
     * wifiMac and adds the selfBind and localkeyValid checks. It is stored in DeviceInfo on ble
     * updates.
     */
    @JsonKey(name = "accessoryWifi")
    private int accessoryWifi;

    /**
     * Bound from isTriggerConfigurable; it is forwarded to onDeviceFound along with the found
     * event.
     */
    @JsonKey(name = "isTriggerConfigurable")
    private int triggerConfigurable;

    /**
     * typeMain and typeMinor reach listeners only through onDeviceFound.
     */
    @JsonKey(name = "typeMain")
    private int typeMain;

    @JsonKey(name = "typeMinor")
    private int typeMinor;

    /**
     * Bound from securityVersion; it is copied for both ble and local updates.
     */
    @JsonKey(name = "securityVersion")
    private String securityVersionName;

    /**
     * Bound from busying; the handler stores busy as true for any value above 0, so 2 counts like
     * 1 and a negative value counts like 0.
     */
    @JsonKey(name = "busying")
    private int busy;

    @JsonKey(name = "isOnline")
    private int isOnline;

    /**
     * A long that is copied on the local path. It is also applied on its own when module is cloud
     * and DeviceManager already knows the devId.
     */
    @JsonKey(name = "bindTimestamp")
    private long bindTimestamp;

    @JsonKey(name = "propertyChanged")
    private boolean propertyChanged;

    /**
     * Stored in DeviceInfo as a boolean that is true when the value is above 0.
     */
    @JsonKey(name = "supportNetworkQuality")
    private int supportNetworkQuality;

    /**
     * The IPv4 and IPv6 addresses, port and sharedPort are copied to DeviceInfo only on the local
     * path.
     */
    @JsonKey(name = "ip4hostAddress")
    private String ip4hostAddress;

    @JsonKey(name = "ip6hostAddress")
    private String ip6hostAddress;

    @JsonKey(name = "port")
    private int port;

    @JsonKey(name = "sharedPort")
    private int sharedPort;

    /**
     * The device name, forwarded to onDeviceFound.
     */
    @JsonKey(name = "name")
    private String name;

    /**
     * Copied to DeviceInfo on both paths and forwarded as proCode to onDeviceFound.
     */
    @JsonKey(name = "productCode")
    private String productCode;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocolVers() {
        return protocolVers;
    }

    public void setProtocolVers(String protocolVers) {
        this.protocolVers = protocolVers;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public int getSmartlinkSeed() {
        return smartlinkSeed;
    }

    public void setSmartlinkSeed(int smartlinkSeed) {
        this.smartlinkSeed = smartlinkSeed;
    }

    public int getConfigMode() {
        return configMode;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
    }

    public String getHardwareVer() {
        return hardwareVer;
    }

    public void setHardwareVer(String hardwareVer) {
        this.hardwareVer = hardwareVer;
    }

    public int getApConnected() {
        return apConnected;
    }

    public void setApConnected(int apConnected) {
        this.apConnected = apConnected;
    }

    public int getSelfBind() {
        return selfBind;
    }

    public void setSelfBind(int selfBind) {
        this.selfBind = selfBind;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public int getLocalkeyValid() {
        return localkeyValid;
    }

    public void setLocalkeyValid(int localkeyValid) {
        this.localkeyValid = localkeyValid;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public int getConfigurable() {
        return configurable;
    }

    public void setConfigurable(int configurable) {
        this.configurable = configurable;
    }

    public String getBdAddress() {
        return bdAddress;
    }

    public void setBdAddress(String bdAddress) {
        this.bdAddress = bdAddress;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public int getControllable() {
        return controllable;
    }

    public void setControllable(int controllable) {
        this.controllable = controllable;
    }

    public int getUpdatable() {
        return updatable;
    }

    public void setUpdatable(int updatable) {
        this.updatable = updatable;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getAccessoryWifi() {
        return accessoryWifi;
    }

    public void setAccessoryWifi(int accessoryWifi) {
        this.accessoryWifi = accessoryWifi;
    }

    public int getTriggerConfigurable() {
        return triggerConfigurable;
    }

    public void setTriggerConfigurable(int triggerConfigurable) {
        this.triggerConfigurable = triggerConfigurable;
    }

    public int getTypeMain() {
        return typeMain;
    }

    public void setTypeMain(int typeMain) {
        this.typeMain = typeMain;
    }

    public int getTypeMinor() {
        return typeMinor;
    }

    public void setTypeMinor(int typeMinor) {
        this.typeMinor = typeMinor;
    }

    public String getSecurityVersionName() {
        return securityVersionName;
    }

    public void setSecurityVersionName(String securityVersionName) {
        this.securityVersionName = securityVersionName;
    }

    public int getBusy() {
        return busy;
    }

    public void setBusy(int busy) {
        this.busy = busy;
    }

    public int getSupportNetworkQuality() {
        return supportNetworkQuality;
    }

    public void setSupportNetworkQuality(int supportNetworkQuality) {
        this.supportNetworkQuality = supportNetworkQuality;
    }

    public String getIp4hostAddress() {
        return ip4hostAddress;
    }

    public void setIp4hostAddress(String ip4hostAddress) {
        this.ip4hostAddress = ip4hostAddress;
    }

    public String getIp6hostAddress() {
        return ip6hostAddress;
    }

    public void setIp6hostAddress(String ip6hostAddress) {
        this.ip6hostAddress = ip6hostAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSharedPort() {
        return sharedPort;
    }

    public void setSharedPort(int sharedPort) {
        this.sharedPort = sharedPort;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public long getBindTimestamp() {
        return bindTimestamp;
    }

    public void setBindTimestamp(long bindTimestamp) {
        this.bindTimestamp = bindTimestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPropertyChanged() {
        return propertyChanged;
    }

    public void setPropertyChanged(boolean propertyChanged) {
        this.propertyChanged = propertyChanged;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Used in the handler's log lines; it places the base class's toString ahead of every field
     * listed here.
     */
    @Override
    public String toString() {
        return "DeviceUpdateNotify{" + super.toString() +
                "module=" + module +
                ", protocol=" + protocol +
                ", protocolVers=" + protocolVers +
                ", uplusId=" + uplusId +
                ", devId=" + devId +
                ", softwareType=" + softwareType +
                ", hardwareType=" + hardwareType +
                ", smartlinkSeed=" + smartlinkSeed +
                ", configMode=" + configMode +
                ", softwareVer=" + softwareVer +
                ", hardwareVer=" + hardwareVer +
                ", apConnected=" + apConnected +
                ", selfBind=" + selfBind +
                ", bleDevId=" + bleDevId +
                ", localkeyValid=" + localkeyValid +
                ", wifiMac=" + wifiMac +
                ", configurable=" + configurable +
                ", bdAddress=" + bdAddress +
                ", udpPort=" + udpPort +
                ", controllable=" + controllable +
                ", updatable=" + updatable +
                ", rssi=" + rssi +
                ", accessoryWifi=" + accessoryWifi +
                ", triggerConfigurable=" + triggerConfigurable +
                ", typeMain=" + typeMain +
                ", typeMinor=" + typeMinor +
                ", securityVersionName=" + securityVersionName +
                ", busy=" + busy +
                ", supportNetworkQuality=" + supportNetworkQuality +
                ", ip4hostAddress=" + ip4hostAddress +
                ", ip6hostAddress=" + ip6hostAddress +
                ", port=" + port +
                ", sharedPort=" + sharedPort +
                ", isOnline=" + isOnline +
                ", bindTimestamp=" + bindTimestamp +
                ", name=" + name +
                ", propertyChanged=" + propertyChanged +
                ", productCode=" + productCode +
                "} ";
    }
}
