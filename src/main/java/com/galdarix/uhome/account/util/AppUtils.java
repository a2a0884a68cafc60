/*
 * Static helpers that query Android's PackageManager about an app, covering permission checks,
 * version code and name, and manifest meta-data, plus formatted current-time strings. A
 * NameNotFoundException during a lookup is swallowed and replaced by a default, so callers get 0,
 * "0.0.0", null or "" instead of an exception.
 */
package com.galdarix.uhome.account.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class AppUtils {
	/**
	 * Checks the permission against the package of the given context, using the manifest grants
	 * PackageManager reports for it.
	 */
	public static boolean hasPermission(Context context, String permission) {
		PackageManager pm = context.getPackageManager();
		return PackageManager.PERMISSION_GRANTED == pm.checkPermission(permission, context.getPackageName());
	}

	/**
	 * 返回当前日期，字符串类型
	 */
	public static String getCurrentDate() {
		Date date = new Date();
		// A new formatter is built on each call using the device's default locale, so the output
		// follows the locale in effect at that moment.
		SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
		return format.format(date);
	}

	/**
	 * 返回当前时间，字符串类型
	 */
	public static String getTimestamp() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
		return format.format(date);
	}
	
	/**
	 * 返回版本号
	 */
	public static int getVersionCode(Context context,String packageName){
	    int versionCode = 0;
	      if (context == null)
	        return versionCode;
	      PackageManager pm = context.getPackageManager();
	      try {
	        // A null or empty packageName falls back to the calling app's own package; a null
	        // context returns 0 before any lookup.
	        PackageInfo info = pm.getPackageInfo(TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName, 0);
	        versionCode = info.versionCode;
	      } catch (PackageManager.NameNotFoundException ignored) {
	      }
	      return versionCode;
	}
	/**
	 * 返回版本名
	 */
	public static String getVersionName(Context context,String packageName){
	    // Unlike getVersionCode, there is no null-context guard and no own-package fallback; an
	    // unknown package yields "0.0.0".
	    String name = "0.0.0";
	    PackageManager pm = context.getPackageManager();
	    try {
	      PackageInfo info = pm.getPackageInfo(packageName, 0);
	      name = info.versionName;
	    } catch (PackageManager.NameNotFoundException ignored) {
	    }
	    return name;
	}
	
	 public static Bundle getMetaData(Context context) {
		    Bundle metaData = null;
		    PackageManager pm = context.getPackageManager();
		    try {
		      // Returns null both when the manifest has no meta-data block and when the lookup
		      // fails.
		      ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		      metaData = ai.metaData;
		    } catch (PackageManager.NameNotFoundException e) {
		    }
		    return metaData;
		  }
	 
	     public static String getMetaString(Context context, String key) {
			    String val = "";
			    Bundle metaData = getMetaData(context);
			    if (metaData != null) {
			      Object aObj = metaData.get(key);
			      if (aObj == null)
			        aObj = "";
			      // Non-string values are converted, so an integer meta-data value 5 becomes "5";
			      // a missing key or absent bundle gives "".
			      val = String.valueOf(aObj);
			    }
			    return val;
			  }
}
