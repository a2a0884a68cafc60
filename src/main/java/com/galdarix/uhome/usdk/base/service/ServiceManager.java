/*
 * A singleton that ties together the start, the module's answer and the error callback.
 * moduleResult keeps the last module answer, so a callback registered later still receives it, and
 * stop clears it. Both fields are read and written under the instance lock, while callbacks always
 * run outside that lock.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

/**
 * Starts and stops the native base service: start initialises it and then asks the native module
 * to start; the module's answer goes to the error callback, at once if that is set later.
 */
public class ServiceManager {

    private ErrorCallback errorCallback;
    private ErrorConst moduleResult;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ErrorConst start() {
        // The module is started only when init returns RET_USDK_OK; any other init result is
        // returned, and no module answer will follow.
        ErrorConst ret = SDKBaseService.getInstance().init();
        uSDKLogger.d("ServiceManager start init : %s", ret);
        if (ret == ErrorConst.RET_USDK_OK) {
            SDKBaseService.getInstance().startModule(this::onModuleStarted);
        }
        return ret;
    }

    public ErrorConst stop() {
        synchronized (this) {
            // Clearing this before unInit means a callback set after stop does not receive an
            // answer from the earlier start.
            moduleResult = null;
        }
        return SDKBaseService.getInstance().unInit();
    }

    public void setErrorCallback(ErrorCallback callback) {
        ErrorConst result;
        synchronized (this) {
            errorCallback = callback;
            result = moduleResult;
        }
        // Replays a module answer that arrived before the callback was set, while passing null
        // only clears the callback.
        if (callback != null && result != null) {
            callback.onCallback(result);
        }
    }

    private void onModuleStarted(ErrorConst result) {
        uSDKLogger.d("ServiceManager module start : %s", result);
        ErrorCallback callback;
        synchronized (this) {
            // The answer is stored even when no callback is set, so that setErrorCallback can
            // replay it later.
            moduleResult = result;
            callback = errorCallback;
        }
        // The callback runs outside the lock, so a slow callback does not hold up other threads
        // that use this class.
        if (callback != null) {
            callback.onCallback(result);
        }
    }

    private static class InstanceHolder {
        private static final ServiceManager INSTANCE = new ServiceManager();
    }
}
