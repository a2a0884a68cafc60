/*
 * A per-device listener with one method for each kind of event. Each method is given the device it
 * concerns, so one listener can serve several devices. Every member carries ApiAnnotation as
 * public API.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of one device: alarms, attribute changes, online status, base info and sub-devices.
 */
@ApiAnnotation
public interface IuSDKDeviceListener {
    @ApiAnnotation
    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    @ApiAnnotation
    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    /**
     * errorNo is a plain int beside the status, and its values are not defined here.
     */
    @ApiAnnotation
    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorNo);

    /**
     * Only the device is passed; the changed info is not handed over separately.
     */
    @ApiAnnotation
    void onDeviceBaseInfoChange(uSDKDevice device);

    @ApiAnnotation
    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);
}
