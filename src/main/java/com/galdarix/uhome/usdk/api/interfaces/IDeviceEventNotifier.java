/*
 * A single sink for device events, device-list events and session events, with one method for each
 * kind of event. Unlike IuSDKDeviceManagerListener and IuSDKManagerListener, the bind, unbind and
 * session methods here also carry the token. release takes no arguments, so what it frees depends
 * on each implementation.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives every device, device-list and session event that NotifierHub hands on.
 */
public interface IDeviceEventNotifier {
    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void onAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    /**
     * errorNo comes beside the status as a plain int, and nothing here defines its values.
     */
    void onOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorNo);

    void onDevicesAdd(List<uSDKDevice> devices);

    void onDevicesRemove(List<uSDKDevice> devices);

    void onDeviceBind(String token, String deviceId);

    void onDeviceUnbind(String token, String deviceId);

    void onSessionException(String token);

    void onBusinessMessage(String message);

    void onCloudStateChange(uSDKCloudConnectionState state);

    void onBaseInfoChange(List<uSDKDevice> devices);

    /**
     * Sub-devices arrive as an ArrayList rather than a List, matching
     * IuSDKDeviceListener.onSubDeviceListChange.
     */
    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);

    void release();
}
