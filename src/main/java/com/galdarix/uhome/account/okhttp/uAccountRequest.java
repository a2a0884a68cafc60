/*
 * Sends account-service HTTP requests through a new network client per call and turns each outcome
 * into calls on the caller's IAccountListener. Every public method reads the URL, headers and
 * timeout from the ReqModel, wraps the listener in a string or bytes callback, and hands both to
 * NetworkManager. Transport failures go to onHttpError with either a timeout code or a generic
 * code. String responses then pass the same checks in order: empty body, HTTP 403, then a retCode
 * test where only "00000" counts as success. Only the POST path copies a returned accessToken
 * header into the AccountManager singleton.
 */
package com.galdarix.uhome.account.okhttp;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.json.JsonHelper;
import okhttp3.Response;
import com.galdarix.library.okhttp.api.BytesCallback;
import com.galdarix.library.okhttp.api.NetworkManager;
import com.galdarix.library.okhttp.api.StringCallback;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.auth.AccountManager;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.util.StringValidator;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class uAccountRequest implements IRequest{
	public static final String KEY_RET_CODE = "";
	public static final String KEY_RET_INFO = "";
	/**
	 * Response header name read on each answered string request; its value replaces the stored
	 * token only in httpsPost.
	 */
	public static final String KEY_ACCESS_TOKEN = "accessToken";
	/**
	 * Posts the model's body as JSON and reports through uiListener; it is the only request method
	 * here that updates the shared access token.
	 */
	@Override
	public void httpsPost(ReqModel reqModel, final IAccountListener uiListener) {
		StringCallback callback = new StringCallback() {
			@Override
			public void onResponse(Response response, Object resObj) {
				handleResponse(response, ((String)resObj));
			}
			@Override
			public void onError(Response response, Exception e) {
				uSDKLogger.d("httpsPost onError: %s", e);
				RespCommonModel errModel = new RespCommonModel();
				// A timeout is recognised only when it is the cause of the reported exception; a
				// SocketTimeoutException passed in directly lands in the -10000 branch.
				if(e != null && e.getCause() instanceof SocketTimeoutException){
					errModel.setRetCode("-10004");
					errModel.setRetInfo("无网络连接或网络连接超时");
					uiListener.onHttpError(errModel);
				}else{
					errModel.setRetCode("-10000");
					// With no exception object the info is an empty string rather than null.
					errModel.setRetInfo(e == null?"":e.getMessage());
					uiListener.onHttpError(errModel);
				}
			}
			
			public void handleResponse(Response response, String resObj){
				// TextUtils.isEmpty covers both a null and a zero-length body, so both are
				// reported as -10002 without any parsing.
				if(TextUtils.isEmpty(resObj)){
					RespCommonModel errModel = new RespCommonModel();
					errModel.setRetCode("-10002");//服务器返回空	
					errModel.setRetInfo("");
					uiListener.onResponseFailed(errModel);
				}else{
					uSDKLogger.d("httpsPost response length: %d", resObj.length());
					// The body is parsed into RespModel to read retCode; the listener later
					// receives the raw string, not this model.
					RespModel resModel = JsonHelper.fromJson(resObj, RespModel.class);
					final String retCode = resModel.getRetCode();
					if("".equals(retCode)){
						resModel.setRetCode("");
					}
					
					//错误码403
					if (response!=null && 403 == response.code())
					{
						// For HTTP 403 the error fields come straight from the JSON body; if a key
						// is missing or the body is not a JSON object, the JSONException is
						// swallowed and the listener gets a model with unset fields. Returning
						// here also skips the token update below.
						RespCommonModel errModel = new RespCommonModel();
						try {
							JSONObject errObj = new JSONObject(resObj);
							errModel.setRetCode(errObj.getString(""));
							errModel.setRetInfo(errObj.getString(""));
						} catch (JSONException e) {
						}
						uiListener.onResponseFailed(errModel);
						return;
					}

					//返回的HEADER 对象中取出accessToken
					if(response != null){
						// Taken from networkResponse(), the response as received over the wire,
						// and stored on resModel even when the header is absent.
						final String accessToken = response.networkResponse().header(KEY_ACCESS_TOKEN);
						//数据对象中加入accessToken
						resModel.setAccessToken(accessToken);

						// A null or empty header leaves the token already held by AccountManager
						// untouched, so a response without the header keeps the existing token.
						if(!StringValidator.isNullOrEmpty(accessToken)){
							uSDKLogger.d("set token");
							AccountManager.getInstance().setAccessToken(accessToken);
						}
					}
					
					// Only the exact string "00000" counts as success, whatever the HTTP status
					// apart from 403; for example a 500 response whose body carries "00000" still
					// reaches onResponseSuccess, while a null retCode goes to the failure branch.
					if("00000".equals(retCode)){
						uiListener.onResponseSuccess(resObj);
					}else{
						RespCommonModel errModel = new RespCommonModel();
						try {
							JSONObject errObj = new JSONObject(resObj);
							// Same extraction as the 403 branch, with the same silent fallback
							// when the JSON is malformed or lacks the key.
							errModel.setRetCode(errObj.getString(""));
							errModel.setRetInfo(errObj.getString(""));
						} catch (JSONException e) {
						}
						uiListener.onResponseFailed(errModel);
					}
				}
			}
		};
		String url = reqModel.getUrl();
		String bodys = reqModel.getBodys();
		Map<String, String> headers = reqModel.getHeaders();
		uSDKLogger.d("uAccount post url: %s", url);

		// The model's timeout is interpreted as seconds, so a timeout of 10 means a 10-second
		// limit for this one client.
		NetworkManager.getNewClient(reqModel.getTimeout(), TimeUnit.SECONDS)
		.postJson(url, headers, bodys, callback);
	
	}

	/**
	 * Same flow as httpsPost but issues a DELETE carrying a JSON body; a returned accessToken is
	 * only attached to the local model and never saved to AccountManager.
	 */
	@Override
	public void httpsDelete(ReqModel reqModel, final IAccountListener uiListener) {
			
		StringCallback callback = new StringCallback() {
			@Override
			public void onResponse(Response response, Object resObj) {
				handleResponse(response, ((String)resObj));
			}
			@Override
			public void onError(Response request, Exception e) {
				uSDKLogger.d("httpsDelete onError: %s", e);
				RespCommonModel errModel = new RespCommonModel();
				if(e != null && e.getCause() instanceof SocketTimeoutException){
					errModel.setRetCode("-10004");
					errModel.setRetInfo("无网络连接或网络连接超时");
					uiListener.onHttpError(errModel);
				}else{
					errModel.setRetCode("-10000");
					errModel.setRetInfo(e == null?"":e.getMessage());
					uiListener.onHttpError(errModel);
				}
			}
			public void handleResponse(Response response, String resObj){
				if(TextUtils.isEmpty(resObj)){
					RespCommonModel errModel = new RespCommonModel();
					errModel.setRetCode("-10002");//服务器返回空	
					errModel.setRetInfo("");
					uiListener.onResponseFailed(errModel);
				}else{
					uSDKLogger.d("response length: %d", resObj.length());
					RespModel resModel = JsonHelper.fromJson(resObj, RespModel.class);
					final String retCode = resModel.getRetCode();
					if("".equals(retCode)){
						resModel.setRetCode("");
					}
					
					//错误码403
					if (response!=null && 403 == response.code())
					{
						RespCommonModel errModel = new RespCommonModel();
						try {
							JSONObject errObj = new JSONObject(resObj);
							errModel.setRetCode(errObj.getString(""));
							errModel.setRetInfo(errObj.getString(""));
						} catch (JSONException e) {
						}
						uiListener.onResponseFailed(errModel);
						return;
					}
																
					//返回的HEADER 对象中取出accessToken
					if(response != null){
						// Unlike the POST path, the token is not passed on to AccountManager here.
						final String accessToken = response.networkResponse().header(KEY_ACCESS_TOKEN);
						//数据对象中加入accessToken
						resModel.setAccessToken(accessToken);

					}
					
					if("00000".equals(retCode)){
						uiListener.onResponseSuccess(resObj);
					}else{
						RespCommonModel errModel = new RespCommonModel();
						try {
							JSONObject errObj = new JSONObject(resObj);
							errModel.setRetCode(errObj.getString(""));
							errModel.setRetInfo(errObj.getString(""));
						} catch (JSONException e) {
						}
						uiListener.onResponseFailed(errModel);
					}
				}
			}
		};
		String url = reqModel.getUrl();
		String bodys = reqModel.getBodys();
		Map<String, String> headers = reqModel.getHeaders();
		uSDKLogger.d("uAccount delete url: %s", url);

		NetworkManager.getNewClient(reqModel.getTimeout(), TimeUnit.SECONDS)
		.deleteJson(url, headers, bodys, callback);
	
	}
	
	/**
	 * GET variant: no body is sent, so the model's body is ignored; response handling matches
	 * httpsDelete, including not storing the token.
	 */
	@Override
	public void httpsGet(ReqModel reqModel, final IAccountListener uiListener) {
		StringCallback callback = new StringCallback() {
			
			@Override
			public void onResponse(Response response, Object resObj) {
				handleResponse(response, ((String)resObj));
			}
			@Override
			public void onError(Response request, Exception e) {
				uSDKLogger.d("httpsGet onError:%s",e);
				RespCommonModel errModel = new RespCommonModel();
				if(e != null && e.getCause() instanceof SocketTimeoutException){
					errModel.setRetCode("-10004");
					errModel.setRetInfo("无网络连接或网络连接超时");
					uiListener.onHttpError(errModel);
				}else{
					errModel.setRetCode("-10000");
					errModel.setRetInfo(e == null?"":e.getMessage());
					uiListener.onHttpError(errModel);
				}
			}
			
			public void handleResponse(Response response, String resObj){
				if(TextUtils.isEmpty(resObj)){
					RespCommonModel errModel = new RespCommonModel();
					errModel.setRetCode("-10002");//服务器返回空	
					errModel.setRetInfo("");
					uiListener.onResponseFailed(errModel);
				}else{
					uSDKLogger.d("response length: %d", resObj.length());
					RespModel resModel = JsonHelper.fromJson(resObj, RespModel.class);
					final String retCode = resModel.getRetCode();
					if("".equals(retCode)){
						resModel.setRetCode("");
					}
					
					//错误码403
					if (response!=null && 403 == response.code())
					{
						RespCommonModel errModel = new RespCommonModel();
						try {
							JSONObject errObj = new JSONObject(resObj);
							errModel.setRetCode(errObj.getString(""));
							errModel.setRetInfo(errObj.getString(""));
						} catch (JSONException e) {
						}
						uiListener.onResponseFailed(errModel);
						return;
					}
																
					//返回的HEADER 对象中取出accessToken
					if(response != null){
						final String accessToken = response.networkResponse().header(KEY_ACCESS_TOKEN);
						//数据对象中加入accessToken
						resModel.setAccessToken(accessToken);

					}
					
					if("00000".equals(retCode)){
						uiListener.onResponseSuccess(resObj);
					}else{
						RespCommonModel errModel = new RespCommonModel();
						try {
							JSONObject errObj = new JSONObject(resObj);
							errModel.setRetCode(errObj.getString(""));
							errModel.setRetInfo(errObj.getString(""));
						} catch (JSONException e) {
						}
						uiListener.onResponseFailed(errModel);
					}
				}
			}
		};
		String url = reqModel.getUrl();
		Map<String, String> headers = reqModel.getHeaders();
		uSDKLogger.d("uAccount get url: %s", url);

		NetworkManager.getNewClient(reqModel.getTimeout(), TimeUnit.SECONDS)
		.get(url, headers, callback);
	}

	/**
	 * Posts JSON like httpsPost but receives the response as raw bytes and hands the byte array to
	 * onResponseSuccess.
	 */
	@Override
	public void sendRequestPic(ReqModel reqModel,final IAccountListener uiListener) {
		BytesCallback callback = new BytesCallback() {
			@Override
			public void onResponse(Response response, Object resObj) {
				handleBytes(response, (byte[]) resObj);
			}
			@Override
			public void onError(Response response, Exception e) {
				// Same error mapping as the string requests, but nothing is logged first.
				RespCommonModel errModel = new RespCommonModel();
				if(e != null && e.getCause() instanceof SocketTimeoutException){
					errModel.setRetCode("-10004");
					errModel.setRetInfo("无网络连接或网络连接超时");
					uiListener.onHttpError(errModel);
				}else{
					errModel.setRetCode("-10000");
					errModel.setRetInfo(e == null?"":e.getMessage());
					uiListener.onHttpError(errModel);
				}

			}

			// No empty-body check, retCode parsing, 403 handling or token update happens here;
			// every delivered byte array is reported as success.
			public void handleBytes(Response response, byte[] bytes){
				uSDKLogger.d("byte length: %d", bytes.length);
				uiListener.onResponseSuccess(bytes);
			}
		};
		String url = reqModel.getUrl();
		String bodys = reqModel.getBodys();
		Map<String, String> headers = reqModel.getHeaders();
		uSDKLogger.d("uAccount post url: %s", url);

		NetworkManager.getNewClient(reqModel.getTimeout(), TimeUnit.SECONDS)
		.postJson(url, headers, bodys, callback);
	}
	
}
