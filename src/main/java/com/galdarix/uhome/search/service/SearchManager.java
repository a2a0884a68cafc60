/*
 * Singleton wrapper around one SearchNative instance. It logs each native call with its return
 * code and passes that code back unchanged; BleSearchService treats 0 as success. Packages the
 * native layer receives go to MessageCommunication, and send is a no-op that reports 0.
 */
package com.galdarix.uhome.search.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public class SearchManager implements NativeSender{

	private SearchNative nativeSearch;

	private static class InstanceHolder{
		private static SearchManager instance = new SearchManager();
	}

	public static SearchManager getInstance(){
		return InstanceHolder.instance;
	}

	private SearchManager() {
		this.nativeSearch = new SearchNative();
		// Native packages for this module are delivered to the shared MessageCommunication
		// receiver.
		this.nativeSearch.setUserPackageReceive(MessageCommunication.getInstance());
	}

	public int startSearch(int module) {
		uSDKLogger.d("SEARCH", "LO", "startSearch(%d).", module);
		int ret = nativeSearch.startSearch(module);
		uSDKLogger.d("SEARCH", "LO", "startSearch(%d) ret %d.", module, ret);
		return ret;
	}

	public int stopSearch(int module) {
		uSDKLogger.d("SEARCH", "LO", "stopSearch(%d).", module);
		int ret = nativeSearch.stopSearch(module);
		uSDKLogger.d("SEARCH", "LO", "stopSearch(%d) ret %d.", module, ret);
		return ret;
	}

	/**
	 * Opens the native ACK channel; unregisterAckReceiver closes it.
	 */
	public int registerAckReceiver() {
		uSDKLogger.d("SEARCH", "SCK", "registerACKReceiver().");
		int ret = nativeSearch.smlkOpenAck();
		uSDKLogger.d("SEARCH", "SCK", "registerACKReceiver() ret %d.", ret);
		return ret;
	}

	public int unregisterAckReceiver() {
		uSDKLogger.d("SEARCH", "SCK", "unregisterACKReceiver().");
		int ret = nativeSearch.smlkCloseAck();
		uSDKLogger.d("SEARCH", "SCK", "unregisterACKReceiver() ret %d.", ret);
		return ret;
	}

	@Override
	public int send(BasicReq basicReq) {
		// 目前该模块不需要向核心发送数据
		return 0;
	}
}
