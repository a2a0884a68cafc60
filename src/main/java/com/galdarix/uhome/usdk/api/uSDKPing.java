/*
 * Pings a list of URLs through the shared Pinger library and reports the outcome to a
 * caller-supplied callback. pingWithURLs first checks that uSDKManager is started. It then builds
 * a new Pinger that sends 3 packets of 64 bytes with a 5 s timeout and starts it. The library's
 * results are wrapped as uSDKPingResult objects, and its error strings are mapped to
 * uSDKErrorConst values. The Pinger from the latest accepted call is kept in mPingClient, so
 * stopPing acts only on that one.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.ping.PingResult;
import com.galdarix.library.common.ping.Pinger;
import com.galdarix.uhome.usdk.api.callback.CallbackDispatcher;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayList;
import java.util.List;

/**
 * Ping Url的相关API
 */
public class uSDKPing {
    //ping的包的数量
    private int pingPkgCount = 3;
    //ping的包的大小
    private int pingPkgLength = 64;
    /**
     * Null until a pingWithURLs call gets past the started check; each later accepted call
     * replaces it.
     */
    private Pinger mPingClient;
    private CallbackDispatcher<List<uSDKPingResult>> callbackActuator;

    /**
     * The JVM creates the instance when getInstance first touches this holder class, and class
     * initialization makes that creation thread-safe without locking in getInstance.
     */
    private static class SingletonHolder {
        private static uSDKPing instance = new uSDKPing();
    }

    private uSDKPing() {
    }

    public static uSDKPing getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Synchronized on the singleton, so concurrent callers assign and start mPingClient one at a
     * time.
     */
    public synchronized void pingWithURLs(List<String> urls, final IuSDKResultCallback<List<uSDKPingResult>> iuSDKResultCallback) {
        // Created fresh for every call and filled by the onResult callback, so results from
        // different calls never mix.
        final List<uSDKPingResult> result = new ArrayList<>();

        // check state
        uSDKManager sdkMgr = uSDKManager.getSingleInstance();
        // When the SDK is not started, no Pinger is built and mPingClient keeps whatever it held
        // before.
        if (!sdkMgr.isStarted()) {
            if (iuSDKResultCallback != null) {
                iuSDKResultCallback.onFail(uSDKErrorConst.ERR_USDK_UNSTARTED);
            }
            return;
        }

        callbackActuator = new CallbackDispatcher<List<uSDKPingResult>>(new ICallback<List<uSDKPingResult>>() {
            @Override
            public void onSuccess(List<uSDKPingResult> pingResults) {
                handleResults(pingResults);
            }

            void handleResults(List<uSDKPingResult> pingResults) {
                if (iuSDKResultCallback != null) {
                    iuSDKResultCallback.onSuccess(pingResults);
                } else {
                    uSDKLogger.w("callback is null");
                }
            }

            @Override
            public void onFailure(final uSDKError error) {
                if (iuSDKResultCallback != null) {
                    iuSDKResultCallback.onFail(uSDKErrorConst.getErrorConst(ErrorConst.getErrorConstById(error.getCode())));
                } else {
                    uSDKLogger.w("callback is null");
                }
            }
        });

        // 5000 ms timeout with 3 packets of 64 bytes each; progress reporting is turned off, and
        // onProgress below ignores any call anyway.
        mPingClient = new Pinger.Builder()
                .setUrls(urls)
                .setTimeout(5000L)   //5s
                .setPacketSettings(pingPkgCount, pingPkgLength) //包数量， 包长度
                .setEnableProgress(false)
                .build();

        mPingClient.start(new Pinger.PingCallback() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onResult(List<PingResult> resultList) {
                // Each library result is wrapped by reference in input order; an empty resultList
                // still produces onSuccess with an empty list.
                for (PingResult pingResult : resultList) {
                    uSDKPingResult sdkPingResult = new uSDKPingResult(pingResult);
                    result.add(sdkPingResult);
                }

                if (iuSDKResultCallback != null) {
                    iuSDKResultCallback.onSuccess(result);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Matching ignores case: "in ping" maps to ERR_USDK_PING_IS_IN_WORKING, "ping
                // stop" to ERR_USDK_PING_IS_STOPED, and "ping fail" to ERR_INTERNAL. Any other
                // message invokes no callback at all.
                if ("in ping".equalsIgnoreCase(errorMessage)) {
                    if (iuSDKResultCallback != null) {
                        iuSDKResultCallback.onFail(uSDKErrorConst.ERR_USDK_PING_IS_IN_WORKING);
                    }
                } else if ("ping stop".equalsIgnoreCase(errorMessage)) {
                    if (iuSDKResultCallback != null) {
                        iuSDKResultCallback.onFail(uSDKErrorConst.ERR_USDK_PING_IS_STOPED);
                    }
                } else if ("ping fail".equalsIgnoreCase(errorMessage)) {
                    if (iuSDKResultCallback != null) {
                        iuSDKResultCallback.onFail(uSDKErrorConst.ERR_INTERNAL);
                    }
                }

            }
        });
    }

    public void stopPing(IuSDKCallback iuSDKCallback) {
        // check state
        uSDKManager sdkMgr = uSDKManager.getSingleInstance();
        if (!sdkMgr.isStarted() && iuSDKCallback != null) {
            iuSDKCallback.onCallback(uSDKErrorConst.ERR_USDK_UNSTARTED);
            return;
        }

        // If no ping has been built yet, or the last one has finished, the ping counts as already
        // stopped and RET_USDK_OK is reported.
        if (mPingClient == null || !mPingClient.isRunning()) { //已经停止
            if (iuSDKCallback != null) {
                iuSDKCallback.onCallback(uSDKErrorConst.RET_USDK_OK);
            }
            return;
        }
        // The reason string is the same "ping stop" text that the onError handler in pingWithURLs
        // recognises. This caller gets ERR_USDK_PING_IS_STOPED rather than RET_USDK_OK.
        mPingClient.stop("ping stop");
        if (iuSDKCallback != null) {
            iuSDKCallback.onCallback(uSDKErrorConst.ERR_USDK_PING_IS_STOPED);
        }
    }

}
