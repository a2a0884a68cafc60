/*
 * Plain JSON holder for one scanned hotspot, with JsonKey names that match the field names;
 * encryptionType is a raw code that ApEncryptionType.from turns into an EncryptionType, and
 * unknown codes become UNKNOWN.
 */
package com.galdarix.uhome.config.json;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * One access point in the apList of softap_get_config_info_resp: the hotspot the device sees, its
 * signal power and its encryption type code (mapped by ApEncryptionType).
 */
public class ApInfo {

    @JsonKey(name = "ssid")
    private String ssid;

    /**
     * Kept as the int the JSON carries; no unit or range is enforced.
     */
    @JsonKey(name = "power")
    private int power;

    @JsonKey(name = "encryptionType")
    private int encryptionType;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public int getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(int encryptionType) {
        this.encryptionType = encryptionType;
    }

    /**
     * Includes the ssid as is; an unset ssid prints as null.
     */
    @Override
    public String toString() {
        return "ApInfo{" +
                "ssid=" + ssid +
                ", power=" + power +
                ", encryptionType=" + encryptionType +
                '}';
    }
}
