/*
 * Describes one device hotspot by its SSID, power value and encryption type; the fields are set
 * only in the constructor and have no setters, so they are not reassigned after creation.
 */
package com.galdarix.uhome.config.model;

import java.io.Serializable;

/**
 * 设备热点
 *
 */
public class DeviceConfigAp implements Serializable {

	public DeviceConfigAp(String ssid, int power, EncryptionType encryptionType) {
		this.ssid = ssid;
		this.power = power;
		this.encryptionType = encryptionType;
	}
	private String ssid;
	private int power;
	private EncryptionType encryptionType;

	public EncryptionType getEncryptionType() {
		return encryptionType;
	}

	public String getSsid() {
		return ssid;
	}

	public int getPower() {
		return power;
	}

	@Override
	public String toString() {
		return "uSDKDeviceConfigInfoAP" + "{" + "ssid='" + ssid + ", power=" + power + ", encryptionType="
				+ encryptionType + '}';
	}
}
