/*
 * Two protocol kinds looked up by name or ordinal. Any lookup that throws, such as null, "STD" or
 * index 2, falls back to APP_PROT_SIXID.
 */
package com.galdarix.uhome.usdk.base.api;

public enum ProtocolType {
	APP_PROT_STD, APP_PROT_SIXID;

	public static ProtocolType fromName(String name) {
		ProtocolType type;
		try {
			type = ProtocolType.valueOf(name);
		} catch (Exception e) {
			type = ProtocolType.APP_PROT_SIXID;
		}
		return type;
	}

	public static ProtocolType fromIndex(int index) {
		ProtocolType type;
		try {
			type = ProtocolType.values()[index];
		} catch (Exception e) {
			type = ProtocolType.APP_PROT_SIXID;
		}
		return type;
	}

}
