/*
 * Contract for ordering and filtering candidate control devices for one SDK device, with a switch
 * that turns this processing on or off.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

public interface DeviceListProcessor {

    List<AbsControlDevice> sortByPriority(uSDKDevice sdkDevice, List<AbsControlDevice> list);

    List<AbsControlDevice> selectDevicesToConnect(uSDKDevice sdkDevice, boolean careAboutDeviceType, List<AbsControlDevice> list);

    void setEnabled(boolean enabled);
}
