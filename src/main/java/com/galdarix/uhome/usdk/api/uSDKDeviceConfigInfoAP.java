/*
 * An immutable value describing one network the device sees. All three fields are set once in the
 * constructor and are only read after that.
 */
package com.galdarix.uhome.usdk.api;

/**
 * A Wi-Fi network that a device in SoftAP mode sees: its SSID, signal power and encryption.
 */
public class uSDKDeviceConfigInfoAP {
    private final String ssid;
    /**
     * Signal power as a raw int, whose unit and range are not defined here.
     */
    private final int power;
    private final uSDKApEncryptionTypeConst encryptionType;

    /**
     * The arguments are stored as given, with no null or range checks.
     */
    public uSDKDeviceConfigInfoAP(String ssid, int power, uSDKApEncryptionTypeConst encryptionType) {
        this.ssid = ssid;
        this.power = power;
        this.encryptionType = encryptionType;
    }

    public String getSsid() {
        return ssid;
    }

    public int getPower() {
        return power;
    }

    public uSDKApEncryptionTypeConst getEncryptionType() {
        return encryptionType;
    }
}
