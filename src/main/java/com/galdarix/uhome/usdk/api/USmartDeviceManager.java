/*
 * Singleton facade over SmartDeviceManager that turns its ErrorConst and CommonResult callbacks
 * into IuSDKCallback and ICallback calls, and keeps SmartDeviceClient objects in a map keyed by
 * device id. Register, bind, and the private authorize and update calls convert the client with
 * toSmartDevice; on success the returned id is written onto the client's smart client and the
 * client is stored under that id. A successful unregister removes the entry and a successful
 * release clears the map. One inner DeviceManagerListener is registered with SmartDeviceManager
 * and forwards its events to whichever listener setListener last stored.
 */
package com.galdarix.uhome.usdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDeviceManager;
import com.galdarix.uhome.smart.api.interfaces.DeviceManagerListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.api.ApiManager;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unused")
public class USmartDeviceManager {

    public static final int ERROR_CODE_NONE = 0;
    public static final int ERROR_CODE_INVALID = -1;

    /**
     * The holder class creates the single instance lazily and thread-safely the first time
     * getInstance loads it.
     */
    private static class InstanceHolder {
        private static USmartDeviceManager INSTANCE = new USmartDeviceManager();
    }

    /**
     * Each event reads the listener field at the moment it fires, so a replaced or cleared
     * listener applies to later events; when no listener is set the event is only logged.
     */
    DeviceManagerListener smartListener = new DeviceManagerListener() {
        @Override
        public void onStateChanged(final int cloudState) {
            uSDKLogger.d("USmartDeviceManager : onCloudState %d : Listener %s", cloudState, listener);
            if (listener != null) {
                listener.onStateChanged(cloudState);
            }
        }

        @Override
        public void onDeviceAdded(final String did) {
            uSDKLogger.d("USmartDeviceManager : onDeviceAdd %s : Listener %s", did, listener);
            if (listener != null) {
                listener.onDeviceAdded(did);
            }
        }

        @Override
        public void onDeviceRemoved(final String did) {
            uSDKLogger.d("USmartDeviceManager : onDeviceRemove %s : Listener %s", did, listener);
            if (listener != null) {
                listener.onDeviceRemoved(did);
            }
        }

        @Override
        public void onAuthToken(final int type, final String authToken) {
            // the token itself is not written to the log
            uSDKLogger.d("USmartDeviceManager : onAuthToken %s : Listener %s",
                    TextUtils.isEmpty(authToken) ? authToken : "******", listener);
            if (listener != null) {
                listener.onAuthToken(type, authToken);
            }
        }
    };
    private DeviceManagerListener listener;
    /**
     * Filled by successful register, bind, authorize and update results, trimmed by unregister and
     * cleared by a successful release; being a concurrent map, it can be copied in getDevice and
     * getDeviceList while callbacks change it without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, SmartDeviceClient> devices = new ConcurrentHashMap<>();
    private SmartDeviceManager smartManager = SmartDeviceManager.getInstance();


    public static USmartDeviceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private USmartDeviceManager() {
    }

    public void init(final Context context, final String domain, final int port, final IuSDKCallback initCallback) {
        uSDKLogger.setVersion(ApiManager.getInstance().getVersion());
        // The logger version is set first; the start result reaches the caller through
        // notifyStartCallback, converted to uSDKErrorConst.
        smartManager.init(context, domain, port, (result) -> notifyStartCallback(initCallback, result));
    }

    private static void notifyStartCallback(final IuSDKCallback callback, final ErrorConst errorConst) {
        // Logs the start result with version and release date; with a null callback the result is
        // only logged.
        uSDKLogger.d("SmartDevice start callback <%d>,Version is <%s>,ReleaseData is <%s>", errorConst.getErrorId(),
                ApiManager.getInstance().getVersion(),ApiManager.getInstance().getReleaseDate());
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }

    /**
     * Deprecated; only logs a warning.
     */
    @Deprecated
    public void setDebug(final boolean enableDebug) {
        uSDKLogger.w("setDebug is deprecated");
    }

    public void release(final IuSDKCallback releaseCallback) {
        smartManager.release((result) -> handleReleaseResult(releaseCallback, result));
    }

    private void handleReleaseResult(final IuSDKCallback releaseCallback, final ErrorConst stopError) {
        // The cached map is cleared only when the release succeeded; on failure the entries stay,
        // but the callback fires either way.
        if (stopError == ErrorConst.RET_USDK_OK) {
            devices.clear();
        }

        if (releaseCallback != null) {
            releaseCallback.onCallback(uSDKErrorConst.getErrorConst(stopError));
        }
    }

    private void authorizeDevice(SmartDeviceClient uDevice, boolean isAuthDevice, final ICallback<String> authorizeCallback) {
        // The original client is kept in the lambda so the result handler can write the new id
        // back onto it.
        smartManager.authorizeDevice(toSmartDevice(uDevice), isAuthDevice, result -> onAuthorizeResult(uDevice, authorizeCallback, result));
    }

    /**
     * On success the result data is the device id: it is set on the inner smart client and used as
     * the map key, so a later getDevice with that id finds this client. A failure hands the
     * ErrorConst's error to the callback and leaves the map unchanged.
     */
    private void onAuthorizeResult(SmartDeviceClient uDevice, ICallback authorizeCallback, CommonResult result) {
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            uDevice.getSmartClient().setDevId((String) result.getData());
            devices.put((String) result.getData(), uDevice);
            if (authorizeCallback != null) {
                authorizeCallback.onSuccess(result.getData());
            }
        } else {
            if (authorizeCallback != null) {
                authorizeCallback.onFailure(result.getErrorConst().toError());
            }
        }
    }

    public void registerDevice(SmartDeviceClient uDevice, final ICallback<String> registerCallback) {
        // Registration results go through the same success and failure handling as authorization.
        smartManager.registerDevice(toSmartDevice(uDevice), result -> onRegisterResult(uDevice, registerCallback, result));
    }

    private void onRegisterResult(SmartDeviceClient uDevice, ICallback registerCallback, CommonResult result) {
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            uDevice.getSmartClient().setDevId((String) result.getData());
            devices.put((String) result.getData(), uDevice);
            if (registerCallback != null) {
                registerCallback.onSuccess(result.getData());
            }
        } else {
            if (registerCallback != null) {
                registerCallback.onFailure(result.getErrorConst().toError());
            }
        }
    }

    public void bindDevice(SmartDeviceClient uDevice, final ICallback<String> bindCallback) {
        // Binding results are handled the same way as registration results.
        smartManager.bindDevice(toSmartDevice(uDevice), result -> onBindResult(uDevice, bindCallback, result));
    }

    private void onBindResult(SmartDeviceClient uDevice, ICallback bindCallback, CommonResult result) {
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            uDevice.getSmartClient().setDevId((String) result.getData());
            devices.put((String) result.getData(), uDevice);
            if (bindCallback != null) {
                bindCallback.onSuccess(result.getData());
            }
        } else {
            if (bindCallback != null) {
                bindCallback.onFailure(result.getErrorConst().toError());
            }
        }
    }

    private void updateDevice(SmartDeviceClient uDevice, final ICallback<String> updateCallback) {
        // Update results also write the returned id back and re-key the client in the map.
        smartManager.updateDevice(toSmartDevice(uDevice), result -> onUpdateResult(uDevice, updateCallback, result));
    }

    private void onUpdateResult(SmartDeviceClient uDevice, ICallback updateCallback, CommonResult result) {
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            uDevice.getSmartClient().setDevId((String) result.getData());
            devices.put((String) result.getData(), uDevice);
            if (updateCallback != null) {
                updateCallback.onSuccess(result.getData());
            }
        } else {
            if (updateCallback != null) {
                updateCallback.onFailure(result.getErrorConst().toError());
            }
        }
    }

    public void unregisterDevice(String did, final IuSDKCallback unregisterCallback) {
        smartManager.unregisterDevice(did, result -> onUnregisterResult(unregisterCallback, result));
    }

    /**
     * Removal uses the id reported in the result data, not the did argument; the callback receives
     * the converted error code whether or not anything was removed.
     */
    private void onUnregisterResult(IuSDKCallback unregisterCallback, CommonResult result) {
        if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
            devices.remove(result.getData());
        }

        if (unregisterCallback != null) {
            unregisterCallback.onCallback(uSDKErrorConst.getErrorConst(result.getErrorConst()));
        }
    }

    public void stop(final IuSDKCallback stopCallback) {
        smartManager.stop(result -> notifyStopCallback(stopCallback, result));
    }

    private static void notifyStopCallback(final IuSDKCallback callback, final ErrorConst errorConst) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }

    public void restart(final IuSDKCallback startCallback) {
        smartManager.restart(result -> notifyRestartCallback(startCallback, result));
    }

    private static void notifyRestartCallback(final IuSDKCallback callback, final ErrorConst errorConst) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }

    public String getVersion() {
        return ApiManager.getInstance().getVersion();
    }

    public int getCloudStateCode() {
        return smartManager.getStatus();
    }

    /**
     * Passing null detaches the relay from SmartDeviceManager and clears the field; a different
     * non-null listener is stored and the relay is added again, while setting the current listener
     * again does nothing.
     */
    public synchronized void setListener(final DeviceManagerListener listener) {
        if (listener == null) {
            smartManager.removeDeviceManagerListener(smartListener);
            this.listener = null;
        } else {
            if (listener != this.listener) {
                this.listener = listener;
                smartManager.addDeviceManagerListener(smartListener);
            }
        }
    }

    public synchronized DeviceManagerListener getListener() {
        return listener;
    }

    /**
     * Matches case-insensitively on the end of each stored id, so a suffix is enough: "ab12" finds
     * key "XYZAB12". The loop runs over a snapshot copy, and when several keys share the suffix
     * the first one that copy yields wins; a null or empty devId returns null.
     */
    public SmartDeviceClient getDevice(String devId) {
        SmartDeviceClient ret = null;
        if (!TextUtils.isEmpty(devId)) {
            Map<String, SmartDeviceClient> deviceMap = new HashMap<>(devices);
            for (Iterator iter = deviceMap.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();

                if (key != null && key.toUpperCase().endsWith(devId.toUpperCase())) {
                    ret = (SmartDeviceClient) entry.getValue();
                    break;
                }
            }
        }
        return ret;
    }

    public ArrayList<SmartDeviceClient> getDeviceList() {
        // Returns a new list built from the map's values, so changing it does not touch the map.
        return new ArrayList<>(devices.values());
    }

    public uSDKState getState() {
        // Looks up uSDKState by the enum name of the underlying manager's state.
        return uSDKState.getInstance(smartManager.getState().name());
    }

    private SmartDevice toSmartDevice(SmartDeviceClient uSmartDevice) {
        // Builds a new SmartDevice from the client's identity fields and key on each call, then
        // attaches the client's listener to it.
        SmartDevice smartDevice = new SmartDevice(uSmartDevice.getMac(),
                uSmartDevice.getUplusId(),
                uSmartDevice.getSwVersion(),
                uSmartDevice.getHwVersion(),
                uSmartDevice.getSwType(),
                uSmartDevice.getHwType(),
                uSmartDevice.getKey());

        smartDevice.setDeviceListener(uSmartDevice.getListener());
        return smartDevice;
    }

    public void bindDeviceByToken(final String token, final SmartDeviceClient uSmartDevice,
                                  final double timeoutSec, final ICallback<SmartDeviceClient> bindCallback) {
        // Only the client's MAC goes with the token; on success the same client object is passed
        // back to the caller, and it is not added to the map.
        smartManager.authDeviceWithToken(token, uSmartDevice.getMac(), timeoutSec,
                (result) -> onBindDeviceResult(bindCallback, uSmartDevice, result));
    }

    private static void onBindDeviceResult(final ICallback bindCallback, final SmartDeviceClient device, final ErrorConst errorConst) {
        // A null callback is logged and the result dropped; a failure is converted to
        // uSDKErrorConst before toError.
        if (bindCallback == null) {
            uSDKLogger.i("bindDevice callback is null,so give up this callback. ");
        } else {
            if (errorConst == ErrorConst.RET_USDK_OK) {
                bindCallback.onSuccess(device);
            } else {
                bindCallback.onFailure(uSDKErrorConst.getErrorConst(errorConst).toError());
            }
        }
    }

    public void getBindQRCode(final SmartDeviceClient uSmartDevice,
                              final double timeoutSec,
                              final ICallback operateCallback) {
        // Passes the client's inner smart client directly instead of a converted SmartDevice.
        smartManager.getBindQRCode(uSmartDevice.getSmartClient(), timeoutSec,
                (result) -> onBindQRCodeResult(operateCallback, result));
    }

    private static void onBindQRCodeResult(final ICallback operateCallback, CommonResult result) {
        if (operateCallback == null) {
            uSDKLogger.i("getBindQRCode callback is null,so give up this callback. ");
        } else {
            if (result.getErrorConst() == ErrorConst.RET_USDK_OK) {
                // The result data goes to the callback untyped, because operateCallback is a raw
                // ICallback.
                operateCallback.onSuccess(result.getData());
            } else {
                operateCallback.onFailure(result.getErrorConst().toError());
            }
        }
    }

}
