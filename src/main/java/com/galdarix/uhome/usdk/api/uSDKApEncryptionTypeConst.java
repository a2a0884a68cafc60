/*
 * Lists the kinds of Wi-Fi encryption, with UNKNOWN as the catch-all for names that cannot be
 * looked up.
 */
package com.galdarix.uhome.usdk.api;

/**
 * Encryption of a Wi-Fi network that a device in SoftAP mode sees.
 */
public enum uSDKApEncryptionTypeConst {
    NONE,
    WEP,
    WPA_PSK,
    WPA2_PSK,
    WPA_WPA2_PSK,
    UNKNOWN;

    /**
     * @return the encryption of that name, or UNKNOWN
     */
    public static uSDKApEncryptionTypeConst getInstance(String name) {
        // valueOf throws on null and on any name not spelled exactly as a constant, such as
        // "wpa2_psk"; both cases map to UNKNOWN.
        try {
            return valueOf(name);
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
