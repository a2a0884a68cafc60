/*
 * Holds app-wide settings (context, app key, id, version and client id) in one lazily created
 * instance that other code fills and reads through plain accessors. The Holder class is
 * initialised only when getInstance first runs, and that is when the instance is built. Fields
 * start null and have no locking, so the setters must run before isConfigValid or any reader
 * expects values.
 */
package com.galdarix.uhome.account.util;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;

public class AppConfig {

	private static class Holder {
		private static AppConfig INSTANCE = new AppConfig();
	}
	public static AppConfig getInstance() {
		return Holder.INSTANCE;
	}
	
	private Context context;
	private String appKey;
	private String appId;
	private String appVersion;
	private String clientId;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	
	public String getClientId() {
		return clientId;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	/**
	 * 校验appId和appKey是否已配置
	 */
	public boolean isConfigValid() {
		// Checks appId before appKey and logs only the first missing one; with both unset, only
		// the appId error appears.
		boolean result = false;
		
		if (TextUtils.isEmpty(getAppId())) {
			uSDKLogger.e("terrible situation because <U_ANALYTICS_APPID> no configuration!!!");
		} else if (TextUtils.isEmpty(getAppKey())) {
			uSDKLogger.e("terrible situation because <U_ANALYTICS_APPKEY> no configuration!!!");
		} else {
			result = true;
		}
		
		return result;
	}
}
