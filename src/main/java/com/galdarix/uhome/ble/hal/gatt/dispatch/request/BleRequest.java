/*
 * Serves as the base class of the dispatcher's GATT requests. Once the connection is attached, the
 * dispatcher calls execute on its looper; the request then becomes the connection's listener and
 * starts the subclass's work through run. The first notifySuccess or notifyError wins through an
 * atomic flag, detaches the listener and posts onRequestComplete back to the dispatcher's looper.
 * cancel fails the request without advancing the queue.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.dispatch.GattConnection;
import com.galdarix.uhome.ble.hal.dispatch.GattEventListener;
import com.galdarix.uhome.ble.hal.dispatch.RequestDispatcher;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One queued GATT operation of a RequestDispatcher. While it runs it is the listener of its
 * GattConnection; it reports exactly once to its callback, then hands control back to the
 * dispatcher on the dispatcher's own looper.
 */
public abstract class BleRequest implements GattEventListener {

    // GattConnection state once services are discovered
    static final int STATE_READY = 4;

    GattConnection gatt;
    private ICallback<Bundle> callback;
    private RequestDispatcher dispatcher;
    private Handler handler;
    /**
     * Atomic because results may come in on GATT callback threads while cancel runs on another
     * thread; the flag makes the callback fire only once.
     */
    private AtomicBoolean finished = new AtomicBoolean(false);
    private boolean canceled;

    BleRequest(ICallback<Bundle> callback) {
        this.callback = callback;
    }

    public void attach(GattConnection gatt) {
        this.gatt = gatt;
    }

    /**
     * Runs on the dispatcher's looper; GATT events may come back on any thread.
     */
    public void execute(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        // Must be called on a thread with a Looper, since completion is posted back to it.
        handler = new Handler(Looper.myLooper());
        uSDKLogger.d("BLE", "HAL", "execute %s, gatt state %s", this, gatt.getStateName());
        // The listener is set before run, so events the operation triggers at once are not missed.
        gatt.setListener(this);
        run();
    }

    /**
     * Starts the operation; the result comes through notifySuccess or notifyError.
     */
    abstract void run();

    /**
     * Drops the request without further callbacks from the connection and reports it failed.
     */
    public void cancel() {
        // Set before notifyError, so the completion that finish posts sees it and leaves advancing
        // the queue to whoever canceled.
        canceled = true;
        if (gatt != null) {
            gatt.removeListener(this);
        }
        // A request that was never executed has no dispatcher, so it only fails its callback.
        notifyError(ErrorConst.ERR_INTERNAL);
    }

    void notifySuccess(Bundle result) {
        // Calls after the first result are ignored: for example, an error from a dropped
        // connection followed by a late success delivers only the error.
        if (finish() && callback != null) {
            callback.onSuccess(result);
        }
    }

    public void notifyError(ErrorConst error) {
        uSDKLogger.d("BLE", "HAL", "%s error %s", this, error);
        if (finish() && callback != null) {
            callback.onFailure(error.toError());
        }
    }

    /**
     * True only the first time; a request that was running then releases the connection and lets
     * the dispatcher start the next one, unless it was canceled meanwhile.
     */
    private boolean finish() {
        if (!finished.compareAndSet(false, true)) {
            return false;
        }
        if (dispatcher != null) {
            gatt.removeListener(this);
            handler.post(() -> {
                if (!canceled) {
                    dispatcher.onRequestComplete(this);
                }
            });
        }
        return true;
    }

    /**
     * Reads, writes and notification settings need the discovered services.
     */
    boolean checkReady() {
        // Subclasses call this at the start of run and stop when it returns false, because the
        // callback has already failed by then.
        if (gatt.getState() == STATE_READY) {
            return true;
        }
        notifyError(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED);
        return false;
    }

    /**
     * Null for a missing or malformed UUID string, which the connection then finds no
     * characteristic for.
     */
    static UUID toUuid(String uuid) {
        try {
            return UUID.fromString(uuid);
        } catch (RuntimeException e) {
            uSDKLogger.e("BLE", "HAL", "invalid uuid %s", uuid);
            return null;
        }
    }

    static Bundle valueBundle(byte[] value) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("extra.byte.value", value);
        return bundle;
    }

    @Override
    public void onConnectionStateChange(int status, int newState) {
        // The connection dropped while this request waited for its answer.
        if (newState != BluetoothProfile.STATE_CONNECTED) {
            // Any new state other than connected, disconnecting for example, fails the request;
            // the status value is not looked at.
            notifyError(ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED);
        }
    }

    /**
     * The GATT event methods from here on do nothing, so each subclass overrides only the events
     * its operation waits for.
     */
    @Override
    public void onServicesDiscovered(int status) {
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic ch, int result, byte[] data) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic ch, int result, byte[] sent) {
    }

    @Override
    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int result, byte[] data) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int result) {
    }

    @Override
    public String toString() {
        // Names the request in the execute and error log lines.
        return getClass().getSimpleName();
    }
}
