/*
 * Runs one shared BLE scan for a single registered callback and turns platform results into Bundle
 * events keyed by an event code. Start and stop requests post their platform work to a private
 * handler thread, while STARTED and STOPPED events go out at once on the caller's thread. Two
 * atomic flags decide whether a platform start is attempted: configuring blocks starts and forces
 * a stop, and scanning records whether a platform scan is believed to be running. Subclasses
 * supply only the platform start and stop calls, and they feed found devices and start failures
 * back through the package-private methods.
 */
package com.galdarix.uhome.ble.hal.scan;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BleScanner {
    /**
     * Created once by getInstance and kept from then on, so the subclass depends on the API level
     * at that first call.
     */
    private static BleScanner instance;

    /**
     * Receiver of every scan event: startScan replaces it, stopScan clears it, and events raised
     * while it is null are dropped.
     */
    private ICallback<Bundle> callback;
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private AtomicBoolean configuring = new AtomicBoolean(false);
    private Handler handler;

    /**
     * Each instance gets its own started handler thread, and the start and stop work posted by the
     * methods below runs there one task at a time, in posting order.
     */
    BleScanner() {
        HandlerThread thread = new HandlerThread("scanThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls create only one scanner; API 21 and above get
     * LollipopScanner, and older levels get LegacyScanner.
     */
    public static synchronized BleScanner getInstance() {
        if (instance != null) return instance;
        if (Build.VERSION.SDK_INT >= 21) {
            instance = new LollipopScanner();
        } else {
            instance = new LegacyScanner();
        }
        return instance;
    }


    /**
     * STARTED reaches the new callback before the platform start is even attempted, so receivers
     * see it whether or not the scan begins; doStartScan only logs the outcome of tryStartScan.
     */
    protected void startScan(ICallback<Bundle> cb) {
        if (callback != null) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }
        callback = cb;
        postStarted();
        handler.post(this::doStartScan);
    }

    private void doStartScan() {
        boolean ret = tryStartScan();
        uSDKLogger.d("startScan ret %s", ret);
    }

    /**
     * STOPPED goes to the registered callback before the field is cleared, so the scan receiver
     * still hears it. The callback argument instead gets the outcome of the platform stop once
     * that runs on the handler thread.
     */
    public void stopScan(ICallback<Bundle> callback) {
        if (this.callback == null) {
            uSDKLogger.w("BLE", "HAL", "startScan callback duplicate");
        }
        postStopped();
        clearCallback();
        handler.post(() -> completeStop(callback));
    }

    /**
     * The stop outcome goes to the caller's callback: success with a null result, or ERR_INTERNAL
     * when the platform stop returns false.
     */
    private void completeStop(ICallback callback) {
        boolean ret = tryStopScan();
        if (ret) {
            CallbackUtils.successCallback(callback, null);
        } else {
            CallbackUtils.failureCallback(callback, ErrorConst.ERR_INTERNAL.toError());
        }
    }

    /**
     * While the flag is true, tryStartScan refuses to start, and a stop is posted at once.
     * Clearing the flag restarts the scan only if no scan is marked running and a callback is
     * still registered, meaning startScan was called and stopScan was not.
     */
    public void setConfiguring(boolean value) {
        configuring.set(value);
        if (value) {
            uSDKLogger.d("BLE", "HAL", "stop ble scanning when configuring");
            handler.post(this::tryStopScan);
        } else {
            if (scanning.get()) {
                uSDKLogger.e("BLE", "HAL", "end ble configuring,but inScanning is doing !!");
            } else if (callback != null) {
                uSDKLogger.d("BLE", "HAL", "end ble configuring,start ble scanning !!");
                handler.post(this::tryStartScan);
            } else {
                uSDKLogger.d("BLE", "HAL", "end ble configuring,and cae already call stop");
            }
        }
    }

    private void postStarted() {
        uSDKLogger.d("BLE", "HAL", "postStarted");
        Bundle extra = new Bundle();
        extra.setClassLoader(getClass().getClassLoader());
        extra.putInt("extra.code", ScanEvent.STARTED.getCode());
        if (callback != null) callback.onSuccess(extra);
    }

    private void postStopped() {
        uSDKLogger.d("BLE", "HAL", "postStopped");
        Bundle extra = new Bundle();
        extra.setClassLoader(getClass().getClassLoader());
        extra.putInt("extra.code", ScanEvent.STOPPED.getCode());
        if (callback != null) callback.onSuccess(extra);
    }


    /**
     * Normalizes a found device before delivery. A null address drops the result, and the address
     * is upper-cased, so "aa:bb:cc:dd:ee:ff" becomes "AA:BB:CC:DD:EE:FF". An empty name gets a
     * fixed placeholder, and a null record becomes an empty array.
     */
    void onDeviceFound(String addr, String deviceName, int rssi, byte[] scanRecord) {
        if (addr == null) {
            return;
        }
        addr = addr.toUpperCase();
        if (TextUtils.isEmpty(deviceName))
            deviceName = "Unknow";
        if (scanRecord == null)
            scanRecord = new byte[0];
        Bundle extra = new Bundle();
        extra.setClassLoader(getClass().getClassLoader());
        extra.putInt("extra.code", ScanEvent.FOUNDED.getCode());
        extra.putString("extra.address", addr);
        extra.putString("extra.name", deviceName);
        extra.putInt("extra.rssi", rssi);
        extra.putByteArray("extra.scan.record", scanRecord);
        if (callback != null) callback.onSuccess(extra);
    }

    /**
     * errcode is only logged. The Bundle carries just the START_FAIL code and, like every event
     * here, arrives through onSuccess.
     */
    void postStartFailed(int errcode) {
        uSDKLogger.d("BLE", "HAL", "postStartFail %d", errcode);
        Bundle extra = new Bundle();
        extra.setClassLoader(getClass().getClassLoader());
        extra.putInt("extra.code", ScanEvent.START_FAIL.getCode());
        if (callback != null) callback.onSuccess(extra);
    }

    private void clearCallback() {
        callback = null;
    }

    private boolean tryStartScan() {
        uSDKLogger.d("BLE", "HAL", "tryStartScan");
        boolean ret;
        // Configuring is checked before scanning, so with both flags set the result is still false
        // and the platform is not called.
        if (configuring.get()) {
            uSDKLogger.i("BLE", "HAL", "tryStartScan configuring, so return");
            ret = false;
        } else if (scanning.get()) {
            uSDKLogger.i("BLE", "HAL", "tryStartScan in scanning,so return");
            ret = false;
        } else {
            ret = startScanInternal();
        }
        // Sets scanning only when it was false and the start succeeded; a scan already running is
        // left as it is.
        scanning.compareAndSet(false, ret);
        // A refused or failed start with no scan marked running still issues a platform stop. For
        // example, with configuring true and scanning false, ret is false, scanning stays false
        // and stopScanInternal runs. A refusal because a scan is already running skips this and
        // leaves that scan alone.
        if (!ret && !scanning.get())
            tryStopScan();
        return ret;
    }

    private boolean tryStopScan() {
        uSDKLogger.d("BLE", "HAL", "tryStopScan");
        boolean ret = stopScanInternal();
        // A successful stop moves scanning from true to false. A failed stop leaves it true, and
        // this call never changes a flag that is already false.
        scanning.compareAndSet(true, !ret);
        return ret;
    }

    abstract boolean startScanInternal();

    abstract boolean stopScanInternal();

    enum ScanEvent {
        STARTED,
        STOPPED,
        CANCELED,
        FOUNDED,
        START_FAIL;

        // Codes start at 1
        public int getCode() {
            // STARTED is 1, STOPPED 2, CANCELED 3, FOUNDED 4 and START_FAIL 5. The codes follow
            // declaration order, so reordering or inserting constants changes what receivers get.
            return ordinal() + 1;
        }
    }


}
