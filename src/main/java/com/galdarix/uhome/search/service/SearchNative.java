/*
 * Declares the JNI search entry points and the module bit values; ALL (0x03) is WIFI (0x01)
 * combined with BLE (0x02).
 */
package com.galdarix.uhome.search.service;

import com.galdarix.uhome.usdk.base.service.BaseNative;

//调用底层c的搜索函数
public class SearchNative extends BaseNative {
	
	public static final int SEARCH_WIFI_MODULE = 0x01;	//搜索局域网内设备
	public static final int SEARCH_BLE_MODULE = 0x02;	//搜索ble设备
	public static final int SEARCH_ALL_MODULE = 0x03;	//搜索wifi和ble设备
	
	private long handle;
	
	public native int startSearch(int module);
	public native int stopSearch(int module);
	public native int smlkOpenAck();
	public native int smlkCloseAck();
}
