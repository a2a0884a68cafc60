/*
 * UNKNOWN is the fallback that ApEncryptionType.from returns for unmapped codes.
 */
package com.galdarix.uhome.config.model;

/**
 * Encryption of a hotspot the device sees during soft AP configuration. The public API maps it by
 * name to uSDKApEncryptionTypeConst.
 */
public enum EncryptionType {
	NONE,
	WEP,
	WPA_PSK,
	WPA2_PSK,
	WPA_WPA2_PSK,
	UNKNOWN
}
