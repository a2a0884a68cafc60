/*
 * Listener contract for device and cloud events; implementations register through
 * NotifyDispatcher.addNotifier and get each callback from the matching dispatch loop, with from
 * carrying the source value of the originating notification.
 */
package com.galdarix.uhome.smart.notify;

import com.galdarix.uhome.smart.protocol.NameValuePair;

import java.util.ArrayList;

public interface DeviceNotifier {

    void onServerConnected(int from);

    /**
     * Fed by DeviceCloudStateHandler with its cloud state value.
     */
    void onDeviceCloudState(int status, int from);

    void onDeviceAuthToken(int st, String token,int from);

    void onDeviceCloudMsg(String devId, int sn, int err, int from);

    void onDeviceRead(String devId, int sn, String name, int from);

    void onDeviceWrite(String devId, int sn, String name, String value,int from);

    void onDeviceOperation(String devId, int sn, String op, ArrayList<NameValuePair> args, int from);

    void onDeviceBindWindow(String devId, String sn, int err, int from);

    /**
     * key arrives already Base64-encoded by DeviceLocalKeyHandler, while len is the notification's
     * own value.
     */
    void onDeviceLocalKey(String devId, String key, int len, int err, int sn, int from);

    /**
     * data is already Base64-decoded, and the same array instance is passed to every registered
     * listener.
     */
    void onDeviceBusiness(String devId, String type, byte[] data, int from);

    void onServerFailed(int cnt, int from);

    void onDeviceUsdkRequest(String devId, int sn, int type, int from);

    void onDeviceBindResult(String devId, int sn, int result, int from);
}
