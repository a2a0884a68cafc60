/*
 * Relays BLE requests that arrive with a native callback handle and a context handle to the
 * BleController singleton. Each outcome goes back through the BleHalDispatcher singleton with
 * those same two handles, so the reply reaches the caller that asked. Connect, disconnect, read
 * and write report code 0 on success and the uSDKError code on failure, while several other
 * operations only log their outcome. Scan results and characteristic notifications are forwarded
 * as they arrive, through callbacks that capture the handles. Adapter and per-device connection
 * listeners are built from the handles and map Android state constants to the native layer's
 * integer codes.
 */
package com.galdarix.uhome.ble.hal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.ble.hal.api.StateRegistrar;
import com.galdarix.uhome.ble.hal.dispatch.DeviceEventListener;
import com.galdarix.uhome.ble.hal.scan.ClockListener;
import com.galdarix.uhome.ble.hal.jni.BleHalDispatcher;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class BleHalImpl implements StateRegistrar, DeviceEventListener, ClockListener {

    /**
     * Shared controller fetched once at construction; every request goes through it, and this
     * class keeps no connection state of its own.
     */
    private BleController bleController;

    BleHalImpl() {
        bleController = BleController.getInstance();
    }

    @Override
    public void startSearch(long respFunc, long ctx) {
        // Each time the controller invokes this lambda, the captured respFunc and ctx send the
        // result back to the handles given with this search call.
        bleController.startSearch((code, address, name, rssi, scanRecord) ->
                notifyScanResult(respFunc, ctx, code, address, name, rssi, scanRecord));
    }

    /**
     * Static because it needs no instance state; the dispatcher takes the two handles last, after
     * the result fields.
     */
    private static void notifyScanResult(long respFunc, long ctx, int code, String address, String name, int rssi, byte[] scanRecord) {
        BleHalDispatcher.getInstance().reportSearchResult(code, address, name, rssi, scanRecord, respFunc, ctx);
    }

    @Override
    public void stopSearch() {
        // stopSearch receives no handles, so its outcome can only be logged; nothing is reported
        // back to the native layer.
        bleController.stopSearch(new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "searchStop onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "searchStop onFailure <%s>", error);
            }
        });
    }

    @Override
    public void connect(String address, long respFunc, long ctx) {
        bleController.connect(address, new ICallback<String>() {
            @Override
            public void onSuccess(String profile) {
                uSDKLogger.d("BLE", "HAL", "connect <%s> onSuccess p = <%s>", address, profile);
                // Code 0 tells the native side the connect succeeded; the profile string from the
                // controller is passed along unchanged.
                BleHalDispatcher.getInstance().sendConnectResp(0, address, profile, respFunc, ctx);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "connect <%s> onFailure <%s>", address, error);
                // On failure the uSDKError code replaces 0 and the profile is null, so a non-zero
                // code always arrives with a null profile.
                BleHalDispatcher.getInstance().sendConnectResp(error.getCode(), address, null, respFunc, ctx);
            }
        });
    }

    @Override
    public void disconnect(String address, long respFunc, long ctx) {
        bleController.disconnect(address, new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "disconnect <%s> onSuccess", address);
                // Same code convention as connect: 0 on success and the uSDKError code on failure,
                // with the address echoed back so the reply can be matched.
                BleHalDispatcher.getInstance().sendDisconnectResp(0, address, respFunc, ctx);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disconnect <%s> onFailure <%s>", address, error);
                BleHalDispatcher.getInstance().sendDisconnectResp(error.getCode(), address, respFunc, ctx);
            }
        });
    }

    @Override
    public void readCharacteristic(String address, String service, String character, long respFunc, long ctx) {
        bleController.readCharacteristic(address, service, character, new ICallback<byte[]>() {

            @Override
            public void onSuccess(byte[] value) {
                uSDKLogger.d("BLE", "HAL", "readCharacteristic <%s> character <%s> onSuccess", address, character);
                // The read value is forwarded only on success; the failure path below sends null
                // in its place.
                BleHalDispatcher.getInstance().sendReadResp(0, address, service, character, value, respFunc, ctx);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "readCharacteristic <%s> character <%s> onFailure <%s>", address, character, error);
                BleHalDispatcher.getInstance().sendReadResp(error.getCode(), address, service, character, null, respFunc, ctx);
            }
        });
    }

    @Override
    public void writeCharacteristic(String address, String service, String character, byte[] value, long respFunc, long ctx) {
        bleController.writeCharacteristic(address, service, character, value, new ICallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristic <%s> character <%s> onSuccess", address, character);
                // Write responses carry no data, only the status code plus address, service and
                // characteristic for matching.
                BleHalDispatcher.getInstance().sendWriteResp(0, address, service, character, respFunc, ctx);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristic <%s> character <%s> onFailure <%s>", address, character, error);
                BleHalDispatcher.getInstance().sendWriteResp(error.getCode(), address, service, character, respFunc, ctx);
            }
        });
    }

    @Override
    public void writeCharacteristicNoRsp(String address, String service, String character, byte[] value, long respFunc, long ctx) {
        // The outcome of a no-response write is only logged; unlike writeCharacteristic, no reply
        // is sent through the dispatcher.
        bleController.writeCharacteristicNoRsp(address, service, character, value, new ICallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristicNoRsp <%s> character <%s> onSuccess", address, character);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeCharacteristicNoRsp <%s> character <%s> onFailure <%s>", address, character, error);
            }
        });
    }

    @Override
    public void readDescriptor(String address, String service, String character, String descriptor, long respFunc, long ctx) {
        // Descriptor read and write below both only log their outcome; no reply goes through the
        // dispatcher.
        bleController.readDescriptor(address, service, character, descriptor, new ICallback<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                uSDKLogger.d("BLE", "HAL", "readDescriptor <%s> descriptor <%s> onSuccess", address, descriptor);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "readDescriptor <%s> descriptor <%s> onFailure <%s>", address, descriptor, error);
            }
        });
    }

    @Override
    public void writeDescriptor(String address, String service, String character, String descriptor, byte[] value, long respFunc, long ctx) {
        bleController.writeDescriptor(address, service, character, descriptor, value, new ICallback<byte[]>() {

            @Override
            public void onSuccess(byte[] bytes) {
                uSDKLogger.d("BLE", "HAL", "writeDescriptor <%s> descriptor <%s> onSuccess", address, descriptor);
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "writeDescriptor <%s> descriptor <%s> onFailure <%s>", address, descriptor, error);
            }
        });
    }

    @Override
    public void enableNotification(String address, String service, String character, long respFunc, long ctx) {
        // A NotifyCallback rather than a plain ICallback, so the controller can also deliver later
        // value changes. The enable step itself is only logged, while each onNotify is forwarded.
        bleController.enableNotification(address, service, character, new NotifyCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "enableNotification onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "enableNotification onFailure <%s>", error);
            }

            @Override
            public void onNotify(String address, String service, String character, byte[] value) {
                uSDKLogger.d("BLE", "HAL", "enableNotification <%s> onNotify <%s>", address, character);
                // Each notification reuses the respFunc and ctx from the enable call, so every
                // value delivered to this callback reaches the same native callback.
                BleHalDispatcher.getInstance().sendCharacteristicNotify(address, service, character, value, respFunc, ctx);
            }
        });
    }

    @Override
    public void disableNotification(String address, String service, String character) {
        bleController.disableNotification(address, service, character, new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onFailure <%s>", error);
            }
        });
    }

    @Override
    public void enableIndication(String address, String service, String character, long respFunc, long ctx) {
        // Indication setup follows enableNotification, but received values are only logged here
        // and not forwarded to the dispatcher.
        bleController.enableIndication(address, service, character, new NotifyCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "enableIndication onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableNotification onFailure <%s>", error);
            }

            @Override
            public void onNotify(String address, String service, String character, byte[] value) {
                uSDKLogger.d("BLE", "HAL", "enableIndication <%s> onNotify <%s>", address, character);
            }
        });
    }

    @Override
    public void disableIndication(String address, String service, String character) {
        bleController.disableIndication(address, service, character, new ICallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                uSDKLogger.d("BLE", "HAL", "disableIndication onSuccess");
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("BLE", "HAL", "disableIndication onFailure <%s>", error);
            }
        });
    }

    @Override
    public void setDevConnectStateListener(String address, long respFunc, long ctx) {
        // Both handles zero means the listener is removed.
        ConnectStateListener connectStateListener = null;
        // Either handle being non-zero is enough: respFunc 0 with ctx 5 still builds a notifier,
        // and only 0 with 0 passes null.
        if (0 != respFunc || 0 != ctx) {
            connectStateListener = new ConnectStateNotifier(respFunc, ctx);
        }

        bleController.setConnectStateListener(address, connectStateListener);
    }

    @Override
    public void registerBleStateListener(long respFunc, long ctx) {
        uSDKLogger.d("BLE", "HAL", "registerBleStateListener");
        BtStateListener btStateListener = null;
        // Same rule as the connect-state listener: a null listener is passed only when both
        // handles are 0.
        if (0 != respFunc || 0 != ctx) {
            btStateListener = new BtStateListener(respFunc, ctx);
        }

        bleController.setBleStateListener(btStateListener);
    }

    /**
     * Adapter-state listener that holds the registering caller's handles and reports each change
     * to the native layer.
     */
    private class BtStateListener implements BtStateCallback {

        private long respFunc;
        private long ctx;

        // Maps the Android adapter state to the native layer's state code.
        private int toBleState(int blueState) {
            // Starts at 0, which is the value reported for any state outside the four listed
            // below.
            int bleState = 0;
            // For example STATE_ON becomes 2 and STATE_TURNING_OFF becomes 3.
            switch (blueState) {
                case BluetoothAdapter.STATE_OFF: {
                    bleState = 1;
                    break;
                }
                case BluetoothAdapter.STATE_ON: {
                    bleState = 2;
                    break;
                }
                case BluetoothAdapter.STATE_TURNING_OFF: {
                    bleState = 3;
                    break;
                }
                case BluetoothAdapter.STATE_TURNING_ON: {
                    bleState = 4;
                    break;
                }
                default: {
                    break;
                }
            }
            return bleState;
        }

        BtStateListener(long respFunc, long ctx) {
            this.respFunc = respFunc;
            this.ctx = ctx;
        }


        @Override
        public void onStateChanged(int previousState, int blueState) {
            uSDKLogger.d("BLE", "HAL", "IBleStateListener onStateChanged <%d -> %d>", previousState, blueState);
            // Only the new state is converted and sent; previousState appears in the log alone.
            BleHalDispatcher.getInstance().reportBtState(toBleState(blueState), respFunc, ctx);
        }
    }

    /**
     * Per-device connection listener that forwards state changes with the handles given to
     * setDevConnectStateListener.
     */
    private class ConnectStateNotifier implements ConnectStateListener {

        private long respFunc;
        private long ctx;

        ConnectStateNotifier(long respFunc, long ctx) {
            this.respFunc = respFunc;
            this.ctx = ctx;
        }

        // 0 for connected, 1 for any other state.
        private int toConnectState(int connectState) {
            // Starts at 1, so transitional states such as STATE_CONNECTING or STATE_DISCONNECTING
            // report the same value as STATE_DISCONNECTED.
            int bleConnectState = 1;
            switch (connectState) {
                case BluetoothProfile.STATE_CONNECTED: {
                    bleConnectState = 0;
                    break;
                }
                default: {

                    break;
                }
            }
            return bleConnectState;
        }

        @Override
        public void onConnectState(String address, int state) {
            uSDKLogger.d("BLE", "HAL", "IBleConnectStateListener <%s> onConnectState <%d>", address, state);
            // The address from the controller is passed through so the native side knows which
            // device changed.
            BleHalDispatcher.getInstance().reportDevConnectState(toConnectState(state), address, respFunc, ctx);
        }
    }
}
