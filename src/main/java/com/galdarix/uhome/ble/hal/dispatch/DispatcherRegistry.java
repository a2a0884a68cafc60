/*
 * Keeps one RequestDispatcher per device address behind a lazily created singleton, and sends
 * every request for an address to that dispatcher, which queues it against its own GATT
 * connection. A dispatcher is built the first time any method names an address, and no method here
 * removes it. closeAndClear empties that dispatcher's queue and closes its connection but leaves
 * the map entry in place, so later calls for the same address reuse the same dispatcher and
 * connection object.
 */
package com.galdarix.uhome.ble.hal.dispatch;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.HashMap;

public class DispatcherRegistry {

    /**
     * Keyed by the exact address string, so lookups compare strings, not devices.
     */
    private HashMap<String, RequestDispatcher> dispatchers;

    private DispatcherRegistry() {
        dispatchers = new HashMap<>();
    }

    public static DispatcherRegistry getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Creating a dispatcher also builds its GattConnection, which throws IllegalStateException
     * when no Bluetooth adapter is available; in that case nothing is stored and the exception
     * reaches the caller.
     */
    private RequestDispatcher getDispatcher(String address) {
        RequestDispatcher dispatcher = dispatchers.get(address);
        if (dispatcher == null) {
            dispatcher = RequestDispatcher.create(address);
            dispatchers.put(address, dispatcher);
        }
        return dispatcher;
    }

    public void connect(final String address, ICallback<Bundle> callback) {
        getDispatcher(address).connect(callback);
    }

    public void disconnect(final String address, ICallback<Bundle> callback) {
        getDispatcher(address).disconnect(callback);
    }

    /**
     * Unlike the other methods, this one is not queued behind earlier requests: the dispatcher
     * cancels the running and pending requests at once.
     */
    public void closeAndClear(final String address, ICallback<Bundle> callback) {
        getDispatcher(address).closeAndClear(callback);
    }

    public void writeCharacteristic(String address, String serUuid, String chUuid, byte[] value,
                                    ICallback<Bundle> cb) {
        getDispatcher(address).writeCharacteristic(serUuid, chUuid, value, cb);
    }

    public void readCharacteristic(String address, String serUuid,
                                   String chUuid, ICallback<Bundle> cb) {
        getDispatcher(address).readCharacteristic(serUuid, chUuid, cb);
    }

    public void writeCharacteristicNoResponse(String address, String serUuid, String chUuid,
                                              byte[] value, ICallback<Bundle> cb) {
        getDispatcher(address).writeCharacteristicNoResponse(serUuid, chUuid, value, cb);
    }

    public void writeDescriptor(String address, String serUuid, String chUuid, String descUuid,
                                byte[] value, ICallback<Bundle> cb) {
        getDispatcher(address).writeDescriptor(serUuid, chUuid, descUuid, value, cb);
    }

    public void readDescriptor(String address, String serUuid, String chUuid, String descUuid,
                               ICallback<Bundle> cb) {
        getDispatcher(address).readDescriptor(serUuid, chUuid, descUuid, cb);
    }

    public void enableNotification(String address, String serUuid, String chUuid,
                                   ICallback<Bundle> cb) {
        getDispatcher(address).enableNotification(serUuid, chUuid, cb);
    }

    public void disableNotification(String address, String serUuid, String chUuid,
                                    ICallback<Bundle> cb) {
        getDispatcher(address).disableNotification(serUuid, chUuid, cb);
    }

    public void enableIndication(String address, String serUuid, String chUuid,
                                 ICallback<Bundle> cb) {
        getDispatcher(address).enableIndication(serUuid, chUuid, cb);
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance call, and JVM class initialization runs it only once.
     */
    private static class SingletonHolder {
        private static DispatcherRegistry instance = new DispatcherRegistry();
    }
}
