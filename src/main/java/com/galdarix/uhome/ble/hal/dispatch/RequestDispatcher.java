/*
 * Handles one device's BLE requests one at a time. Each public request method wraps its arguments
 * in a BleRequest, attaches it to this device's GattConnection and adds it to a FIFO queue of at
 * most sixteen pending requests. Dispatch runs as a handler message: it takes the head of the
 * queue only when no request is running and calls execute. The request must then report back
 * through onRequestComplete, which frees the slot and schedules the next one. closeAndClear skips
 * the queue: it cancels everything and closes the connection at once.
 */
package com.galdarix.uhome.ble.hal.dispatch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.BleRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.ConnectRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.DisconnectRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.NotificationRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.ReadCharacteristicRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.ReadDescriptorRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.WriteCharacteristicRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.WriteDescriptorRequest;
import com.galdarix.uhome.ble.hal.gatt.dispatch.request.WriteNoResponseRequest;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.LinkedList;
import java.util.List;

public class RequestDispatcher implements Handler.Callback {

    // 最多存储16个请求
    private static final int MAX_QUEUE_SIZE = 16;

    /**
     * Bound to the looper of the thread that creates the dispatcher, so dispatch and request
     * execution run there. mainHandler only delivers the closeAndClear callback.
     */
    private Handler handler;
    private Handler mainHandler;
    /**
     * Created with the dispatcher and never replaced; every queued request is attached to it.
     */
    GattConnection gatt;
    private List<BleRequest> pendingRequests;
    private BleRequest currentRequest;

    /**
     * The only message code handled; other messages are ignored but still reported as handled.
     */
    private static final int MSG_DISPATCH_NEXT = 0x20;

    private RequestDispatcher(String address) {
        gatt = new GattConnection(address);
        pendingRequests = new LinkedList<>();
        handler = new Handler(Looper.myLooper(), this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static RequestDispatcher create(String address) {
        return new RequestDispatcher(address);
    }

    public void connect(final ICallback<Bundle> callback) {
        enqueueRequest(new ConnectRequest(callback));
    }

    public void disconnect(final ICallback<Bundle> callback) {
        enqueueRequest(new DisconnectRequest(callback));
    }

    /**
     * Runs at once on the calling thread. The running and pending requests are cancelled, and
     * closing the connection also tells its listener about a disconnection. The callback then gets
     * success with null on the main thread.
     */
    public void closeAndClear(final ICallback<Bundle> callback) {
        if (currentRequest != null) {
            currentRequest.cancel();
            currentRequest = null;
        }
        for (BleRequest request : pendingRequests) {
            request.cancel();
        }
        pendingRequests.clear();
        gatt.close();
        mainHandler.post(() -> notifySuccess(callback));
    }

    private static void notifySuccess(ICallback callback) {
        if (callback != null) {
            //noinspection unchecked
            callback.onSuccess(null);
        }
    }

    public void readCharacteristic(final String serUuid, final String chUuid,
                                   final ICallback<Bundle> cb) {
        enqueueRequest(new ReadCharacteristicRequest(serUuid, chUuid, cb));
    }

    public void writeCharacteristic(final String serUuid, final String chUuid, final byte[] value,
                                    final ICallback<Bundle> cb) {
        enqueueRequest(new WriteCharacteristicRequest(serUuid, chUuid, value, cb));
    }

    public void writeCharacteristicNoResponse(final String serUuid, final String chUuid,
                                              final byte[] value, final ICallback<Bundle> cb) {
        enqueueRequest(new WriteNoResponseRequest(serUuid, chUuid, value, cb));
    }

    public void readDescriptor(final String serUuid, final String chUuid, final String descUuid,
                               final ICallback<Bundle> cb) {
        enqueueRequest(new ReadDescriptorRequest(serUuid, chUuid, descUuid, cb));
    }

    public void writeDescriptor(final String serUuid, final String chUuid, final String descUuid,
                                final byte[] value, final ICallback<Bundle> cb) {
        enqueueRequest(new WriteDescriptorRequest(serUuid, chUuid, descUuid, value, cb));
    }

    public void enableNotification(final String serUuid, final String chUuid,
                                   final ICallback<Bundle> cb) {
        enqueueRequest(new NotificationRequest(serUuid, chUuid, true, cb));
    }

    public void disableNotification(final String serUuid, final String chUuid,
                                    final ICallback<Bundle> cb) {
        enqueueRequest(new NotificationRequest(serUuid, chUuid, false, cb));
    }

    public void enableIndication(final String serUuid, final String chUuid,
                                 final ICallback<Bundle> cb) {
        enqueueRequest(new NotificationRequest(serUuid, chUuid, true, true, cb));
    }

    /**
     * Must be given the request that dispatchNext started; a late or duplicate completion throws
     * IllegalStateException. The next request is dispatched about 10 ms later.
     */
    public void onRequestComplete(BleRequest request) {
        if (request != currentRequest) {
            throw new IllegalStateException("request not match");
        }
        currentRequest = null;
        scheduleDispatch(10);
    }

    /**
     * The running request is not counted in the queue. With 16 pending and one running, a new
     * request is not attached or queued; it gets ERR_INTERNAL instead. Dispatch is still
     * scheduled.
     */
    private void enqueueRequest(BleRequest request) {
        uSDKLogger.d("BLE", "HAL", "addNewRequest BleRequestMode = %s .", request);
        if (pendingRequests.size() < MAX_QUEUE_SIZE) {
            request.attach(gatt);
            pendingRequests.add(request);
        } else {
            request.notifyError(ErrorConst.ERR_INTERNAL);
        }
        scheduleDispatch(10);
    }

    /**
     * Several messages can be waiting at once; the extra ones return early in dispatchNext.
     */
    private void scheduleDispatch(long delay) {
        handler.sendEmptyMessageDelayed(MSG_DISPATCH_NEXT, delay);
    }

    /**
     * Starting the next request is what enforces one request at a time: nothing starts while
     * currentRequest is set.
     */
    private void dispatchNext() {
        if (currentRequest != null || CollectionUtil.isNullOrEmpty(pendingRequests)) {
            return;
        }
        currentRequest = pendingRequests.remove(0);
        currentRequest.execute(this);
    }

    /**
     * Always returns true, so the handler never falls through to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_DISPATCH_NEXT) {
            dispatchNext();
        }
        return true;
    }
}
