/*
 * Turns the HAL's calls into queued GATT work and routes broadcasts back to the registered
 * listeners. Each GATT method posts one call to the DispatcherRegistry on the controller's
 * HandlerThread, so registry calls run one at a time in the order they were made, and adapt turns
 * the registry's Bundle result into the typed value the caller asked for. Scan calls go straight
 * to BleScanManager without using that thread. A notification callback is stored under a key built
 * from address, service and characteristic only once enabling succeeds, and the receiver looks it
 * up by the same key when a value arrives.
 */
package com.galdarix.uhome.ble.hal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.dispatch.DispatcherRegistry;
import com.galdarix.uhome.ble.hal.scan.BleScanManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GATT facade behind BleHalImpl. Scans go to BleScanManager; every GATT operation is queued on the
 * device's dispatcher through DispatcherRegistry, always from this controller's own thread; the
 * connect-state, characteristic-changed and adapter-state broadcasts are handed to the listeners
 * set here.
 */
public class BleController {

    private DispatcherRegistry registry;
    private BleScanManager scanManager;
    private Handler handler;
    /**
     * One listener per address, and setting another one for the same address replaces it.
     */
    private Map<String, ConnectStateListener> connectStateListeners = new ConcurrentHashMap<>();
    // keyed by address, service and characteristic
    private Map<String, NotifyCallback<Void>> notifyCallbacks = new ConcurrentHashMap<>();
    /**
     * Volatile because callers set it from their own threads while onReceive reads it on the main
     * thread, where a receiver registered without a handler runs.
     */
    private volatile BtStateCallback bleStateListener;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.connect_state_changed".equals(action)) {
                String address = intent.getStringExtra("extra.address");
                // A broadcast with no state extra is treated as disconnected.
                int state = intent.getIntExtra("extra.state", BluetoothProfile.STATE_DISCONNECTED);
                // ConcurrentHashMap rejects null keys, so a broadcast without an address is
                // dropped instead of throwing.
                ConnectStateListener listener = address == null ? null : connectStateListeners.get(address);
                if (listener != null) {
                    listener.onConnectState(address, state);
                }
            } else if ("action.character_changed".equals(action)) {
                String address = intent.getStringExtra("extra.address");
                String service = intent.getStringExtra("extra.service.uuid");
                String character = intent.getStringExtra("extra.character.uuid");
                // The key is rebuilt through notifyKey so that UUIDs match the stored entry
                // whatever their case.
                NotifyCallback<Void> callback = notifyCallbacks.get(notifyKey(address, service, character));
                if (callback != null) {
                    callback.onNotify(address, service, character, intent.getByteArrayExtra("extra.byte.value"));
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Read into a local once, so a concurrent setBleStateListener(null) can't clear it
                // between the check and the call.
                BtStateCallback listener = bleStateListener;
                if (listener != null) {
                    listener.onStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR),
                            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                }
            }
        }
    };

    private BleController() {
        registry = DispatcherRegistry.getInstance();
        scanManager = BleScanManager.getInstance();
        // The dispatchers are created on, and run their queues on, this thread's looper.
        HandlerThread thread = new HandlerThread("bleController");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Registration happens only here, once, so the context must be set in ServiceConfig before
        // the first getInstance call.
        registerReceiver();
    }

    /**
     * The holder class is initialised on the first getInstance call, which builds the controller
     * exactly once; class initialisation makes this work across threads.
     */
    private static class InstanceHolder {
        private static BleController instance = new BleController();
    }

    public static BleController getInstance() {
        return InstanceHolder.instance;
    }

    private void registerReceiver() {
        Context context = ServiceConfig.getInstance().getContext();
        if (context == null) {
            uSDKLogger.e("BLE", "HAL", "registerReceiver failed, context is null");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect_state_changed");
        filter.addAction("action.character_changed");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The connection broadcasts come from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * UUIDs are compared by value, whatever case the strings are written in.
     */
    private static String notifyKey(String address, String service, String character) {
        try {
            // UUID.toString writes lower-case hex, so a UUID given in upper or lower case yields
            // the same key; the address is used as given, so its case must match between enable
            // and broadcast.
            return address + "|" + UUID.fromString(service) + "|" + UUID.fromString(character);
        } catch (RuntimeException e) {
            // A string that UUID.fromString rejects, null included, is kept as written, so such a
            // key only matches the identical string.
            return address + "|" + service + "|" + character;
        }
    }

    /**
     * Reads the result out of the request's Bundle.
     */
    private interface BundleReader<R> {
        R read(Bundle bundle);
    }

    /**
     * A null Bundle reaches the callback as null without calling the reader, so a reader may
     * assume its Bundle is non-null; failures pass through unchanged.
     */
    private static <R> ICallback<Bundle> adapt(ICallback<R> callback, BundleReader<R> reader) {
        return new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                callback.onSuccess(result == null ? null : reader.read(result));
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
            }
        };
    }

    public void startSearch(ResponseListener listener) {
        scanManager.startScan(new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle extra) {
                // Each scan result is unpacked from its Bundle for the listener, and a missing int
                // extra reads as 0; a scan failure is only logged and the listener is not told.
                listener.onResp(extra.getInt("extra.code"), extra.getString("extra.address"),
                        extra.getString("extra.name"), extra.getInt("extra.rssi"),
                        extra.getByteArray("extra.scan.record"));
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.e("BLE", "HAL", "startSearch onFailure <%s>", error);
            }
        });
    }

    public void stopSearch(ICallback<Void> callback) {
        // The Bundle is ignored, so the callback always gets null on success.
        scanManager.stopScan(adapt(callback, bundle -> null));
    }

    /**
     * Succeeds with the services profile once the device is connected and its services are known.
     */
    public void connect(String address, ICallback<String> callback) {
        // Posting keeps the registry call on the controller's thread, queued behind any work
        // posted earlier.
        handler.post(() -> registry.connect(address,
                adapt(callback, bundle -> bundle.getString("extra.profile"))));
    }

    public void disconnect(String address, ICallback<Void> callback) {
        handler.post(() -> registry.disconnect(address, adapt(callback, bundle -> null)));
    }

    public void readCharacteristic(String address, String service, String character,
                                   ICallback<byte[]> callback) {
        // Reads the same "extra.byte.value" key that BleRequest.valueBundle writes.
        handler.post(() -> registry.readCharacteristic(address, service, character,
                adapt(callback, bundle -> bundle.getByteArray("extra.byte.value"))));
    }

    public void writeCharacteristic(String address, String service, String character, byte[] value,
                                    ICallback<Void> callback) {
        handler.post(() -> registry.writeCharacteristic(address, service, character, value,
                adapt(callback, bundle -> null)));
    }

    public void writeCharacteristicNoRsp(String address, String service, String character,
                                         byte[] value, ICallback<Void> callback) {
        handler.post(() -> registry.writeCharacteristicNoResponse(address, service, character, value,
                adapt(callback, bundle -> null)));
    }

    public void readDescriptor(String address, String service, String character, String descriptor,
                               ICallback<byte[]> callback) {
        handler.post(() -> registry.readDescriptor(address, service, character, descriptor,
                adapt(callback, bundle -> bundle.getByteArray("extra.byte.value"))));
    }

    public void writeDescriptor(String address, String service, String character, String descriptor,
                                byte[] value, ICallback<byte[]> callback) {
        // Unlike writeCharacteristic, this passes on the Bundle's byte value, so the callback gets
        // whatever sits under that key, or null if there is none.
        handler.post(() -> registry.writeDescriptor(address, service, character, descriptor, value,
                adapt(callback, bundle -> bundle.getByteArray("extra.byte.value"))));
    }

    /**
     * The callback keeps getting every later value of the characteristic through onNotify.
     */
    public void enableNotification(String address, String service, String character,
                                   NotifyCallback<Void> callback) {
        // Values that arrive before success is reported are not delivered to this callback. A
        // failed enable leaves any earlier callback for the key in place, and a second successful
        // enable replaces it.
        handler.post(() -> registry.enableNotification(address, service, character,
                subscribe(address, service, character, callback)));
    }

    public void disableNotification(String address, String service, String character,
                                    ICallback<Void> callback) {
        // Removed at once, before the queued disable runs, so later values are dropped even if the
        // disable itself then fails.
        notifyCallbacks.remove(notifyKey(address, service, character));
        handler.post(() -> registry.disableNotification(address, service, character,
                adapt(callback, bundle -> null)));
    }

    public void enableIndication(String address, String service, String character,
                                 NotifyCallback<Void> callback) {
        // Shares its notifyCallbacks slot with notification, so enabling both on one
        // characteristic keeps only the callback of the last successful call.
        handler.post(() -> registry.enableIndication(address, service, character,
                subscribe(address, service, character, callback)));
    }

    /**
     * Turning indication off writes the same descriptor value as turning notification off.
     */
    public void disableIndication(String address, String service, String character,
                                  ICallback<Void> callback) {
        disableNotification(address, service, character, callback);
    }

    private ICallback<Bundle> subscribe(String address, String service, String character,
                                        NotifyCallback<Void> callback) {
        return new ICallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // Stored before onSuccess, so by the time the caller hears of success its values
                // are already routed to it.
                notifyCallbacks.put(notifyKey(address, service, character), callback);
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(uSDKError error) {
                callback.onFailure(error);
            }
        };
    }

    /**
     * A null listener removes the one set for this address.
     */
    public void setConnectStateListener(String address, ConnectStateListener listener) {
        // The address must not be null, since ConcurrentHashMap rejects null keys in both remove
        // and put.
        if (listener == null) {
            connectStateListeners.remove(address);
        } else {
            connectStateListeners.put(address, listener);
        }
    }

    public void setBleStateListener(BtStateCallback listener) {
        // Replaces any earlier listener, and null stops delivery of adapter-state changes.
        bleStateListener = listener;
    }
}
