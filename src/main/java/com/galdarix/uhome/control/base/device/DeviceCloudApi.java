/*
 * A singleton client for the uws cloud service that sends requests through uAccount custom
 * requests: it reads a device's network quality and requests, invalidates or lists device tokens.
 * Each request method checks its inputs, builds an HTTPS CustomReqInfo from the ServiceConfig uws
 * host plus a fixed path, and passes it to uAccount. Both input errors and response handling are
 * handed to TaskExecutor, so no callback runs inside the calling method. The network-quality path
 * also runs a reported strength through correctionRules, the only instance state, which the
 * constructor builds once and nothing changes afterwards.
 */
package com.galdarix.uhome.control.base.device;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.base.api.DeviceNetQualityListener;
import com.galdarix.uhome.control.base.api.DeviceTokenInfoListener;
import com.galdarix.uhome.control.base.api.DeviceTokenListener;
import com.galdarix.uhome.control.base.api.SignalQuality;
import com.galdarix.uhome.control.base.json.DeviceNetQualityDto;
import com.galdarix.uhome.control.base.json.DeviceTokenInfo;
import com.galdarix.uhome.control.base.json.DeviceTokenInfoList;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceCloudApi {

	/**
	 * Compared with the response field retCode by the token, invalidate and list parsers; the
	 * network-quality parser never checks retCode.
	 */
	private static final String SUCCESS_RET_CODE = "00000";
	/**
	 * {deviceId} is a placeholder that requestDeviceNetQuality replaces with the device id before
	 * sending.
	 */
	private static final String DEVICE_NET_QUALITY_PATH = "/uds/v1/protected/{deviceId}/deviceNetQuality";
	private static final String DCD_AUTH_PATH = "/uds/v1/protected/dcd/auth";
	private static final String DCD_INVALID_PATH = "/uds/v1/protected/dcd/invalid";
	private static final String DCD_LIST_PATH = "/uds/v1/protected/dcd/list";
	private static final String[] WIFI_NET_TYPES = { "wifi" };
	private static final String[] HARDWARE_TYPE_PREFIXES = { "H", "G", "R" };
	/**
	 * 需要做信号矫正的设备规则
	 */
	private ArrayList<CorrectionRule> correctionRules;

	/**
	 * Order matters: getCorrectedStrength uses the first rule whose hardware string and platform
	 * both match. A null version list means only the "below minimum" test applies.
	 */
	private DeviceCloudApi() {
		// 目前是针对R类型的设备处理

		ArrayList<String> needCorrectVers = new ArrayList<String>(1);
		// This one list object is shared by the two R_1.0.00 rules, so adding to it changes both.
		needCorrectVers.add("2.5.00");
		correctionRules = new ArrayList<CorrectionRule>();
		correctionRules.add(new CorrectionRule("R_1.0.00", "eSDK_WIFI_AC", "2.3.30",
				needCorrectVers));
		correctionRules.add(new CorrectionRule("R_1.0.00", "UDISCOVERY_UWT",
				"2.3.30", needCorrectVers));

		correctionRules.add(new CorrectionRule("R_3.0.00", "UHOME_SUNING_AC", "2.3.13",
				null));
		correctionRules.add(new CorrectionRule("R_3.0.00", "UHOME_SUNING_UWT",
				"2.3.13", null));

		correctionRules.add(new CorrectionRule("R_3.0.00", "UHOME_HILINK_AC", "2.3.06",
				null));

		correctionRules.add(new CorrectionRule("R_3.0.00", "UHOME_JOYLINK_UWT",
				"2.3.12", null));

	}

	/**
	 * The instance is created the first time getInstance loads this holder class, and the JVM
	 * class-init lock makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static DeviceCloudApi instance = new DeviceCloudApi();
	}

	public static DeviceCloudApi getInstance() {
		return SingletonHolder.instance;
	}
	/**
	 * hardwareVersion holds the device's hardware type and hardware version joined by "_", such as
	 * "R_1.0.00" for type "R" and version "1.0.00".
	 */
	protected class CorrectionRule {
		String hardwareVersion;
		String softwarePlatform;
		String minNoCorrectSoftwareVersion;
		ArrayList<String> needCorrectVersions;

		/**
		 * 硬件版本和硬件平台相同情况下， 如果软件版本等于needCorrectVersions中项或者小于minNoCorrectSoftwareVersion，则需要做信号矫正
		 * @param mNeedCorrectVersions 可能影响需要矫正的版本
		 */
		protected CorrectionRule(String mHardwareVersion,
				String mSoftwarePlatform, String mNoCorrectSoftwareVersion,
				ArrayList<String> mNeedCorrectVersions) {
			this.hardwareVersion = mHardwareVersion;
			this.softwarePlatform = mSoftwarePlatform;
			this.minNoCorrectSoftwareVersion = mNoCorrectSoftwareVersion;
			this.needCorrectVersions = mNeedCorrectVersions;
		}
	}

	protected void requestDeviceNetQuality(final Context context,
			final String token, final String deviceId,
			DeviceNetQualityListener callback) {
		// Error priority: a null context gives ERR_USDK_NOT_CALL_INIT, then a null token gives the
		// gateway error. Only a null deviceId on its own falls through to ERR_INTERNAL.
		if ((context == null) || (token == null) || (deviceId == null)) {
			ErrorConst error = ErrorConst.ERR_INTERNAL;
			if (context == null) {
				error = ErrorConst.ERR_USDK_NOT_CALL_INIT;
			} else if (token == null) {
				error = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST;
			}
			final ErrorConst finalError = error;
			TaskExecutor.getInstance().execute(() -> notifyNetQualityError(callback, finalError));
			return;
		}
		// deviceId is inserted into the path as given, with no encoding.
		String privateUrl = "https://" + ServiceConfig.getInstance().getUwsHost()
				+ DEVICE_NET_QUALITY_PATH.replace("{deviceId}", deviceId);

		CustomReqInfo customReqInfo = new CustomReqInfo();
		customReqInfo.setToken(token);
		customReqInfo.setUrl(privateUrl);
		// A GET with an empty parameter map; the device is named only in the URL.
		customReqInfo.setRequestType(HttpRequestType.GET);
		HashMap<String, Object> params = new HashMap<String, Object>();
		customReqInfo.setBody(params);
		customReqInfo.setHttps(true);

		uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo,
				new IAccountListener() {
					@Override
					public void onResponseSuccess(Object o) {
						handleSuccess((String) o);
					}

					public void handleSuccess(final String data) {
						// Parsing and the listener call run as a TaskExecutor task, not in the
						// uAccount callback.
						TaskExecutor.getInstance().execute(() -> parseNetQuality(data, callback));
					}

					private static void notifyFailed(DeviceNetQualityListener callback) {
						callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null, 0);
					}

					@Override
					public void onResponseFailed(RespCommonModel respCommonModel) {
						// Response failure and HTTP error both report ERR_USDK_CLOUD_COMMON_ERROR
						// with a null level and strength 0.
						TaskExecutor.getInstance().execute(() -> notifyFailed(callback));
					}

					private static void notifyHttpError(DeviceNetQualityListener callback) {
						callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null, 0);
					}

					@Override
					public void onHttpError(RespCommonModel respCommonModel) {
						TaskExecutor.getInstance().execute(() -> notifyHttpError(callback));
					}

					private void parseNetQuality(String data, DeviceNetQualityListener callback) {
						// Each outcome below calls the listener exactly once; only RET_USDK_OK
						// carries a level and a non-zero strength.
						if (TextUtils.isEmpty(data)) {
							callback.onDeviceNetQualityGet(ErrorConst.ERR_INTERNAL, null, 0);
						} else {
							try {
								JsonObject json = JsonHelper.parseJsonObject(data);
								// The DTO is read from the nested deviceNetQualityDto object by
								// converting it back to text and parsing that text again.
								DeviceNetQualityDto resBean = JsonHelper.parseObject(json.get("deviceNetQualityDto").toString(),
										DeviceNetQualityDto.class);
								// An empty netType means the cloud sent no quality data. That is a
								// different error from the "unknown" netType handled next.
								if ((resBean == null) || (TextUtils.isEmpty(resBean.getNetType()))) {
									callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_DEVICE_NOT_GET_NETQUALITY, null,
											0);
								} else {
									// isNetQualityValid and getCorrectedStrength throw on missing
									// fields, and the catch below reports those throws as
									// ERR_INTERNAL.
									if (!isNetQualityValid(resBean)) {
										callback.onDeviceNetQualityGet(ErrorConst.ERR_USDK_DEVICE_NOT_NETQUALITY, null,
												0);
									} else {
										// The level comes from the corrected value, not the raw
										// one. For example, a corrected raw 100 gives 41 and
										// STRONG.
										int corrStrength = getCorrectedStrength(resBean);
										callback.onDeviceNetQualityGet(ErrorConst.RET_USDK_OK,
												strengthToLevel(corrStrength), corrStrength);
									}
								}
							} catch (Exception ex) {
								// Exceptions from JSON parsing, from parseVersion's number parsing
								// and from missing DTO fields all end up here.
								uSDKLogger.w("requestDeviceNetQuality excp -> %s", ex);
								callback.onDeviceNetQualityGet(ErrorConst.ERR_INTERNAL, null, 0);
							}
						}
					}
				});
	}

	/**
	 * Reports a validation error code from requestDeviceNetQuality with no level and strength 0.
	 */
	private static void notifyNetQualityError(DeviceNetQualityListener callback, ErrorConst finalError) {
		callback.onDeviceNetQualityGet(finalError, null, 0);
	}

	/**
	 * 网络类型为unknown时视为无效
	 */
	private boolean isNetQualityValid(DeviceNetQualityDto resBean) throws Exception {
		if (null == resBean) {
			throw new Exception("null deviceNetQualityDto");
		}
		if ((null == resBean.getNetType())) {
			throw new Exception("null deviceNetQualityDto item");
		}

		// The comparison ignores case, so "Unknown" and "UNKNOWN" are also invalid.
		if (resBean.getNetType().equalsIgnoreCase("unknown")) {
			return false;
		}
		return true;
	}

	private SignalQuality strengthToLevel(int strength) {
		// Bands are 20 or less WEAK, 21 to 30 MIDDLE, 31 to 40 GOOD and above 40 STRONG. Negative
		// values count as WEAK.
		if (strength <= 20) {
			return SignalQuality.WEAK;
		} else if (strength <= 30) {
			return SignalQuality.MIDDLE;
		} else if (strength <= 40) {
			return SignalQuality.GOOD;
		} else {
			return SignalQuality.STRONG;
		}
	}

	/**
	 * 获取矫正后的强度值
	 */
	private int getCorrectedStrength(DeviceNetQualityDto resBean) throws Exception {
		if (null == resBean) {
			throw new Exception("null deviceNetQualityDto");
		}
		// All four fields must be present even for devices that end up uncorrected. Otherwise the
		// caller reports ERR_INTERNAL.
		if ((null == resBean.getHardwareType()) || (null == resBean.getSoftwareType())
				|| (null == resBean.getSoftwareVers()) || (null == resBean.getHardwareVers())) {
			throw new Exception("null deviceNetQualityDto item");
		}

		// perform strength correction only for R_ type devices.
		// adjustment for UHOME_HILINK_AC/SUNING, UHOME_JOYLINK_UWT, eSDK_WIFI_AC, UDISCOVERY_UWT (R_ devices).
		if (!resBean.getHardwareType().startsWith(HARDWARE_TYPE_PREFIXES[2])) {
			return resBean.getStrength();
		}
		CorrectionRule tmpRule = null;
		// Only the first matching rule is used. With no match, the raw strength is returned
		// unchanged.
		for (CorrectionRule item : correctionRules) {
			// A device with type "R", hardware version "3.0.00" and software type
			// "UHOME_HILINK_AC" matches the rule "R_3.0.00"/"UHOME_HILINK_AC".
			if (item.hardwareVersion.equals((resBean.getHardwareType() + "_"
					+ resBean.getHardwareVers()))
					&& item.softwarePlatform.equals(resBean.getSoftwareType())) {
				tmpRule = item;
				break;
			}
		}
		if (null == tmpRule) {
			return resBean.getStrength();
		}

		boolean needCorrection = false;
		// Versions are compared as numbers. For example, "2.3.29" becomes 2003029 and "2.3.30"
		// becomes 2003030, so 2.3.29 is corrected.
		if (parseVersion(resBean.getSoftwareVers()) < parseVersion(tmpRule.minNoCorrectSoftwareVersion)) {
			needCorrection = true;
		} else if (tmpRule.needCorrectVersions != null) {
			// This exact-string check catches listed versions at or above the minimum. For
			// example, "2.5.00" is 2005000, which is not below 2003030, yet it is corrected
			// because it is in the list.
			for (String ver : tmpRule.needCorrectVersions) {
				if (ver.equals(resBean.getSoftwareVers())) {
					needCorrection = true;
					break;
				}
			}
		}

		if (!needCorrection) {
			return resBean.getStrength();
		}

		// Only matched devices below the minimum version, or on a listed version, reach
		// convertStrength.
		int correctionStrength = convertStrength(resBean.getStrength());
		uSDKLogger.d("correctionStrength effect %d to %d", resBean.getStrength(),
				correctionStrength);
		return correctionStrength;
	}

	/**
	 * Turns a dotted version into one number by giving each part a weight 1000 times that of the
	 * part to its right. A null or empty string gives 0.
	 */
	private long parseVersion(String softwareVersion) throws Exception {
		long result = 0;
		long insetWeight = 1;
		long tmpAdd = 0;
		if (TextUtils.isEmpty(softwareVersion))
			return result;
		// A string made only of dots splits into no parts and throws. A non-numeric part throws
		// NumberFormatException from Long.parseLong.
		final String[] split = softwareVersion.split("\\.");
		if (split.length == 0) {
			throw new Exception("split softwareVers fail!!!");
		}
		// Parts are walked from the right, so the last part has weight 1. For example, "2.3.13"
		// gives 13 + 3000 + 2000000 = 2003013.
		for (int i = (split.length - 1); i >= 0; i--) {
			tmpAdd = Long.parseLong(split[i]) * insetWeight;
			result += tmpAdd;
			insetWeight *= 1000;
		}
		return result;
	}

	/**
	 * This maps a raw value to a corrected strength in three linear bands. The value is truncated,
	 * not rounded. Worked values: raw 100 gives B about 74.4 and result 41. Raw 80 gives B about
	 * 58.9 and result 25. Raw 70 gives B about 51.1 and result 18. Below B 42 the result is 4. At
	 * B 64 or more the result is B - 33, with no upper limit.
	 */
	private int convertStrength(int raw_signal) {
		// The first step scales the offset from 140 by 0.7, and the second adds 95 and scales by
		// 1.111. For raw 60 this gives A -56 and B about 43.3.
		double A_RSSI = (raw_signal - 140) * 0.7;
		double B_RSSi = (200 - 105 + A_RSSI) * 1.111;
		double R_RSSI = 0;
		if (B_RSSi < 42) {
			R_RSSI = 4;
		} else if (B_RSSi >= 42 && B_RSSi < 52) {
			// This band maps B from 42 up to 52 onto 5 up to 20. Raw 60 gives B about 43.3 and 5 +
			// 1.3 × 1.5 ≈ 6.99, which truncates to 6.
			R_RSSI = 5 + (B_RSSi - 42) * 3 / 2;
		} else if (B_RSSi >= 52 && B_RSSi < 64) {
			R_RSSI = B_RSSi - 33;
		} else if (B_RSSi >= 64) {
			R_RSSI = B_RSSi - 33;
		}
		return (int) R_RSSI;
	}

	
	/**
	 * Asks the cloud for a token for one device. The listener gets the deviceToken field on
	 * success and an empty string on every failure.
	 */
	protected void requestDeviceToken(final Context context,
			final String token, final String deviceId,
			DeviceTokenListener callback) {
		// Any null input reports ERR_INTERNAL with an empty token through TaskExecutor, and no
		// request is sent.
		if ((null == context) || (null == token) || (null == deviceId)) {
			TaskExecutor.getInstance().execute(() -> notifyTokenError(callback));
			return;
		}

		String privateUrl = new StringBuilder().append("https://")
				.append(ServiceConfig.getInstance().getUwsHost()).append(DCD_AUTH_PATH).toString();

		CustomReqInfo customReqInfo = new CustomReqInfo();
		customReqInfo.setToken(token);
		customReqInfo.setUrl(privateUrl);
		customReqInfo.setRequestType(HttpRequestType.POST);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Unlike the network-quality request, the device id goes in the POST body, not the URL.
		params.put("deviceId", deviceId);
		customReqInfo.setBody(params);
		customReqInfo.setHttps(true);

		uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo,
				new IAccountListener() {
					@Override
					public void onResponseSuccess(Object o) {
						handleSuccess((String) o);
					}

					public void handleSuccess(final String data) {
						TaskExecutor.getInstance().execute(() -> parseToken(data, callback));
					}

					private static void parseToken(String data, DeviceTokenListener callback) {
						if (TextUtils.isEmpty(data)) {
							callback.onDeviceTokenGet(ErrorConst.ERR_INTERNAL, "");
						} else {
							try {
								JsonObject json = JsonHelper.parseJsonObject(data);
								// Only retCode "00000" counts as success. Any other code is logged
								// with the full response and reported as a cloud error.
								if (json.getString("retCode").equals(DeviceCloudApi.SUCCESS_RET_CODE)) {
									String tk = json.getString("deviceToken");
									callback.onDeviceTokenGet(ErrorConst.RET_USDK_OK, tk);
								} else {
									uSDKLogger.e("requestDeviceToken error<%s>", json.toString());
									callback.onDeviceTokenGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
								}
							} catch (Exception ex) {
								uSDKLogger.w("requestDeviceToken excp -> %s", ex);
								callback.onDeviceTokenGet(ErrorConst.ERR_INTERNAL, "");
							}
						}
					}

					@Override
					public void onResponseFailed(RespCommonModel respCommonModel) {
						uSDKLogger.e("requestDeviceToken onResponseFailed<%s>", respCommonModel.toString());
						TaskExecutor.getInstance().execute(() -> notifyFailed(callback));
					}

					private static void notifyFailed(DeviceTokenListener callback) {
						callback.onDeviceTokenGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
					}

					@Override
					public void onHttpError(RespCommonModel respCommonModel) {
						uSDKLogger.e("requestDeviceToken onHttpError<%s>", respCommonModel.toString());
						TaskExecutor.getInstance().execute(() -> notifyHttpError(callback));
					}

					private static void notifyHttpError(DeviceTokenListener callback) {
						callback.onDeviceTokenGet(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, "");
					}
				});
	}

	/**
	 * Reports ERR_INTERNAL with an empty token when requestDeviceToken gets a null input.
	 */
	private static void notifyTokenError(DeviceTokenListener callback) {
		callback.onDeviceTokenGet(ErrorConst.ERR_INTERNAL, "");
	}

	/**
	 * Asks the cloud to invalidate a device's token. The ErrorCallback gets only a status code,
	 * with no data.
	 */
	public void requestInvalidDeviceToken(Context context, String token,
			String deviceId, ErrorCallback callback) {
		// As in requestDeviceToken, any null input reports ERR_INTERNAL without sending a request.
		if ((null == context) || (null == token) || (null == deviceId)) {
			TaskExecutor.getInstance().execute(() -> notifyInvalidTokenError(callback));
			return;
		}

		String privateUrl = new StringBuilder().append("https://")
				.append(ServiceConfig.getInstance().getUwsHost()).append(DCD_INVALID_PATH).toString();

		CustomReqInfo customReqInfo = new CustomReqInfo();
		customReqInfo.setToken(token);
		customReqInfo.setUrl(privateUrl);
		customReqInfo.setRequestType(HttpRequestType.POST);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("deviceId", deviceId);
		customReqInfo.setBody(params);
		customReqInfo.setHttps(true);

		uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo,
				new IAccountListener() {
					@Override
					public void onResponseSuccess(Object o) {
						handleSuccess((String) o);
					}

					public void handleSuccess(final String data) {
						TaskExecutor.getInstance().execute(() -> parseInvalid(data, callback));
					}

					// A 200 response succeeds only when its retCode is "00000". An empty body or a
					// parse failure gives ERR_INTERNAL.
					private static void parseInvalid(String data, ErrorCallback callback) {
						if (TextUtils.isEmpty(data)) {
							callback.onCallback(ErrorConst.ERR_INTERNAL);
						} else {
							try {
								JsonObject json = JsonHelper.parseJsonObject(data);
								if (json.getString("retCode").equals(DeviceCloudApi.SUCCESS_RET_CODE)) {
									callback.onCallback(ErrorConst.RET_USDK_OK);
								} else {
									callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
								}
							} catch (Exception ex) {
								uSDKLogger.w("requestInvalidDeviceToken excp -> %s", ex);
								callback.onCallback(ErrorConst.ERR_INTERNAL);
							}
						}
					}

					@Override
					public void onResponseFailed(RespCommonModel respCommonModel) {
						// The code is read here, before the task is queued, so the task only needs
						// the string.
						final String retcode = respCommonModel.getRetCode();
						uSDKLogger.e("requestInvalidDeviceToken onResponseFailed<%s>", respCommonModel.toString());
						TaskExecutor.getInstance().execute(() -> handleFailedResponse(retcode, callback));
					}

					private static void handleFailedResponse(String retcode, ErrorCallback callback) {
						// A failed response with retcode "D00020" is reported as RET_USDK_OK, the
						// same as a success. Any other retcode is a cloud error.
						if (retcode.equals("D00020")) {
							callback.onCallback(ErrorConst.RET_USDK_OK);
						} else {
							callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
						}
					}

					@Override
					public void onHttpError(RespCommonModel respCommonModel) {
						uSDKLogger.e("requestInvalidDeviceToken onHttpError<%s>" +
								"", respCommonModel.toString());
						TaskExecutor.getInstance().execute(() -> notifyHttpError(callback));
					}

					private static void notifyHttpError(ErrorCallback callback) {
						callback.onCallback(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR);
					}
				});
	}

	private static void notifyInvalidTokenError(ErrorCallback callback) {
		callback.onCallback(ErrorConst.ERR_INTERNAL);
	}

	/**
	 * Lists the device tokens for the account token. Unlike the other requests, it needs no device
	 * id and sends an empty POST body.
	 */
	public void requestDeviceTokenInfoList(final Context context, final String token, DeviceTokenInfoListener callback) {
		// Bad input here reports ERR_USDK_INVALID_PARAM, not the ERR_INTERNAL that the other token
		// methods use.
		if ((null == context) || (null == token)) {
			TaskExecutor.getInstance().execute(() -> notifyTokenListError(callback));
			return;
		}

		uSDKLogger.i("requestDeviceTokenInfoList");
		String privateUrl = "https://" + ServiceConfig.getInstance().getUwsHost() + DCD_LIST_PATH;

		CustomReqInfo customReqInfo = new CustomReqInfo();
		customReqInfo.setToken(token);
		customReqInfo.setUrl(privateUrl);
		customReqInfo.setRequestType(HttpRequestType.POST);
		HashMap<String, Object> params = new HashMap<String, Object>();
		customReqInfo.setBody(params);
		customReqInfo.setHttps(true);

		uAccount.getSingleInstance().sendCustomRequest(context, customReqInfo, new IAccountListener() {
					@Override
					public void onResponseSuccess(Object o) {
						handleSuccess((String) o);
					}

					public void handleSuccess(final String data) {
						TaskExecutor.getInstance().execute(() -> parseTokenList(data, callback));
					}

					private static void parseTokenList(String data, DeviceTokenInfoListener callback) {
						if (TextUtils.isEmpty(data)) {
							callback.onDeviceTokenInfoList(ErrorConst.ERR_INTERNAL, null);
						} else {
							try {
								// The whole response is bound to DeviceTokenInfoList, so retCode
								// and the token array come from the same object.
								DeviceTokenInfoList deviceTokenInfoList = JsonHelper.parseObject(data, DeviceTokenInfoList.class);
								DeviceTokenInfo[] deviceTokenInfos = deviceTokenInfoList.getTokenList();
								// The array is passed on only when retCode is "00000"; every other
								// outcome passes null.
								if (deviceTokenInfoList.getRetCode().equals(DeviceCloudApi.SUCCESS_RET_CODE)) {
									callback.onDeviceTokenInfoList(ErrorConst.RET_USDK_OK, deviceTokenInfos);
								} else {
									callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
								}
							} catch (Exception ex) {
								uSDKLogger.w("requestDeviceTokenInfoList excp -> %s", ex);
								callback.onDeviceTokenInfoList(ErrorConst.ERR_INTERNAL, null);
							}
						}
					}

					private static void notifyFailed(DeviceTokenInfoListener callback) {
						callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
					}

					@Override
					public void onResponseFailed(RespCommonModel respCommonModel) {
						TaskExecutor.getInstance().execute(() -> notifyFailed(callback));
					}

					private static void notifyHttpError(DeviceTokenInfoListener callback) {
						callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR, null);
					}

					@Override
					public void onHttpError(RespCommonModel respCommonModel) {
						TaskExecutor.getInstance().execute(() -> notifyHttpError(callback));
					}
				});
	}
	/**
	 * Reports ERR_USDK_INVALID_PARAM with a null list when requestDeviceTokenInfoList gets a null
	 * context or token.
	 */
	private static void notifyTokenListError(DeviceTokenInfoListener callback) {
		callback.onDeviceTokenInfoList(ErrorConst.ERR_USDK_INVALID_PARAM, null);
	}
}
