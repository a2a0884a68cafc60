/*
 * Resolves a hostname to IP addresses through an HTTP DNS resolver on a background task and
 * reports the outcome to an IuSDKResultCallback. lookup rejects a null or empty hostname before
 * any resolution, reporting ERR_USDK_INVALID_PARAM from a TaskExecutor task. Otherwise the
 * resolver runs in doInBackground, and onPostExecute turns its result into onSuccess or onFail.
 * One instance, shared through getInstance, owns the resolver.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * HTTP DNS管理类
 */
@ApiAnnotation
public class uSDKHTTPDNSManager {

    //region 单例
    private uSDKHTTPDNSManager() {
    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static uSDKHTTPDNSManager instance = new uSDKHTTPDNSManager();
    }

    public static uSDKHTTPDNSManager getInstance() {
        return SingletonHolder.instance;
    }
    //endregion

    com.galdarix.library.okhttp.httpdns.HttpDnsResolver dnsResolver = new com.galdarix.library.okhttp.httpdns.HttpDnsResolver();

    /**
     * TextUtils.isEmpty is true for null and for length zero, so only those are rejected; a blank
     * string such as " " passes.
     */
    private boolean isValidHostname(String hostname){
        return !TextUtils.isEmpty(hostname);
    }

    /**
     * 域名解析接口
     *
     * @param hostname 域名
     * @param callback 回调函数
     */
    @ApiAnnotation
    public void lookup(final String hostname, final IuSDKResultCallback<List<InetAddress>> callback) {

        if(!isValidHostname(hostname)) {
            TaskExecutor.getInstance().execute(() -> reportInvalidParam(callback));
            return;
        }

        new AsyncExecutor<Void, Void, List<InetAddress>>(-2) {

            @Override
            protected List<InetAddress> doInBackground(Void... params) {
                // Stays null when the resolver throws UnknownHostException, which then ends in
                // onFail below.
                List<InetAddress> ret = null;
                try {
                    ret = dnsResolver.lookup(hostname);
                } catch (UnknownHostException e) {
                    uSDKLogger.w("lookup excp -> %s", e);
                }
                return ret;
            }

            @Override
            protected void onPostExecute(List<InetAddress> ret) {
                if (callback == null) {
                    uSDKLogger.i("lookupIp callback is null,so give up this callback.");
                    return;
                }
                // A null result and an empty list both fail with ERR_USDK_HTTP_DNS_ERROR, so
                // onSuccess only receives a non-empty list.
                if (CollectionUtil.isNullOrEmpty(ret)) {
                    callback.onFail(uSDKErrorConst.ERR_USDK_HTTP_DNS_ERROR);
                    return;
                }
                callback.onSuccess(ret);
            }

        }.execute();
    }

    //region 框架内部使用
    private static void reportInvalidParam(IuSDKResultCallback callback) {
        // With a null callback the invalid-parameter failure is dropped without any report.
        if (callback != null) {
            callback.onFail(uSDKErrorConst.ERR_USDK_INVALID_PARAM);
        }
    }
    //endregion
}
