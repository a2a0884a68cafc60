/*
 * Data holder filled from the cloud's network quality JSON, with one field per key under the same
 * name; it only stores and returns values and does no correction itself. Strength is an int, and
 * the other five values are kept as strings.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * Network quality of a device as the cloud reports it: network type, signal strength and the
 * hardware and software type and version used to correct the strength.
 */
public class DeviceNetQualityDto {

    /**
     * Free text; no set of allowed values is enforced.
     */
    @JsonKey(name = "netType")
    private String netType;

    /**
     * Stored raw as the int the JSON gives; no range is checked here.
     */
    @JsonKey(name = "strength")
    private int strength;

    @JsonKey(name = "hardwareType")
    private String hardwareType;

    /**
     * Versions are kept as text, so nothing in this class parses or compares them.
     */
    @JsonKey(name = "hardwareVers")
    private String hardwareVers;

    @JsonKey(name = "softwareType")
    private String softwareType;

    @JsonKey(name = "softwareVers")
    private String softwareVers;

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public void setHardwareType(String hardwareType) {
        this.hardwareType = hardwareType;
    }

    public String getHardwareVers() {
        return hardwareVers;
    }

    public void setHardwareVers(String hardwareVers) {
        this.hardwareVers = hardwareVers;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public void setSoftwareType(String softwareType) {
        this.softwareType = softwareType;
    }

    public String getSoftwareVers() {
        return softwareVers;
    }

    public void setSoftwareVers(String softwareVers) {
        this.softwareVers = softwareVers;
    }
}
