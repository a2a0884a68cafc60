/*
 * Deprecated serializable record of a scanned device, built from string fields. The constructor
 * derives the main type and the middle type from the type string, based on the protocol version.
 * Identity rests on deviceKey alone, since equals and hashCode ignore every other field.
 */
package com.galdarix.uhome.search.device;

import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;

import java.io.Serializable;

@Deprecated
public class ScanDevice implements Serializable {
    private DeviceStatusInfo deviceType;
    protected String ssid;
    private String version;
    private String configType;
    /**
     * Set to 0 when the version is below 5, cannot be parsed, or its hex digits fail to parse.
     */
    private int middleType;
    private String manufacturer;
    private String devIdSuffix;
    private String deviceKey;
    private boolean supportNoPwdConfig;
    private String devId;

    /**
     * version is assigned before parseDeviceType runs, which matters because parsing reads it
     * through getVersion().
     */
    public ScanDevice(String manufacturer, String deviceType, String devIdSuffix, String version,
                      String configType, String ssid, String deviceKey, boolean supportNoPwdConfig, String devId) {
        this.manufacturer = manufacturer;
        this.devIdSuffix = devIdSuffix;
        this.version = version;
        this.configType = configType;
        this.ssid = ssid;
        this.deviceKey = deviceKey;
        this.supportNoPwdConfig = supportNoPwdConfig;
        this.devId = devId;

        parseDeviceType(deviceType);
    }

    // Protocol version 5 and later encodes main and middle type as hex digits
    private void parseDeviceType(String typeHex) {
        // A null or non-numeric version counts as 0, which selects the string-based type lookup.
        int iVersion;
        try {
            iVersion = Integer.parseInt(getVersion());
        } catch (Exception e) {
            iVersion = 0;
        }
        // Example: version "5" with type "0A1B" gives main type code 0x0A = 10 and middle type
        // 0x1B = 27. Version "4" passes "0A1B" whole to fromTypeString and sets middle type to 0.
        if (iVersion >= 5) {
            deviceType = DeviceStatusInfo.fromTypeCode(parseHex(typeHex, 0, 2));
            middleType = parseHex(typeHex, 2, 4);
        } else {
            deviceType = DeviceStatusInfo.fromTypeString(typeHex);
            middleType = 0;
        }
    }

    /**
     * Returns 0 for a null string, a string shorter than end, or non-hex digits. For example, "0A"
     * gives 0 for the range 2 to 4, because substring throws.
     */
    private int parseHex(String hex, int start, int end) {
        int value = 0;

        try {
            value = Integer.valueOf(hex.substring(start, end), 16);
        } catch (Exception e) {
        }

        return value;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public DeviceStatusInfo getDeviceType() {
        return deviceType;
    }

    public int getMiddleType() {
        return middleType;
    }

    public String getDevIdSuffix() {
        return devIdSuffix;
    }

    public String getSsid() {
        return ssid;
    }

    public String getVersion() {
        return version;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    /**
     * True for numeric versions 3 and above; null or non-numeric gives false. Versions 3 and 4
     * count as new here, yet parseDeviceType still uses the string lookup for them, since its
     * threshold is 5.
     */
    public boolean isNewProtocol() {
        try {
            if (Integer.parseInt(version) >= 3) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public boolean isSupportNoPwdConfig() {
        return supportNoPwdConfig;
    }

    public void setSupportNoPwdConfig(boolean supportNoPwdConfig) {
        this.supportNoPwdConfig = supportNoPwdConfig;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * Two devices with null keys are equal, and any two with the same key are equal, whatever
     * their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanDevice that = (ScanDevice) o;

        if (deviceKey != null) {
            return deviceKey.equals(that.getDeviceKey());
        } else {
            return that.getDeviceKey() == null;
        }
    }

    /**
     * Matches equals by hashing only deviceKey, so a HashSet keeps one entry per key.
     */
    @Override
    public int hashCode() {
        return deviceKey != null ? deviceKey.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ScanDevice{" +
                "manufacturer=" + manufacturer +
                ", deviceType=" + deviceType +
                ", middleType=" + middleType +
                ", devIdSuffix=" + devIdSuffix +
                ", ssid=" + ssid +
                ", version=" + version +
                ", configType=" + configType +
                ", id=" + deviceKey +
                ", supportNoPwdConfig=" + supportNoPwdConfig +
                ", devId=" + devId +
                '}';
    }
}
