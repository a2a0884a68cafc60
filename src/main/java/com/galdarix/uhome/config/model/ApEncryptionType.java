/*
 * Static-only lookup with a private constructor; from maps every int, negatives included, to an
 * EncryptionType and never returns null.
 */
package com.galdarix.uhome.config.model;

/**
 * Maps the encryption code of an ApInfo in softap_get_config_info_resp to EncryptionType.
 */
public final class ApEncryptionType {

	private ApEncryptionType() {
	}

	/**
	 * 0 open, 1 WEP, 2 WPA-PSK, 3 WPA2-PSK, 4 WPA/WPA2-PSK; any other code is UNKNOWN.
	 */
	public static EncryptionType from(int code) {
		// Any code below 0 or above 4 falls to default.
		switch (code) {
			case 0:
				return EncryptionType.NONE;
			case 1:
				return EncryptionType.WEP;
			case 2:
				return EncryptionType.WPA_PSK;
			case 3:
				return EncryptionType.WPA2_PSK;
			case 4:
				return EncryptionType.WPA_WPA2_PSK;
			default:
				return EncryptionType.UNKNOWN;
		}
	}
}
