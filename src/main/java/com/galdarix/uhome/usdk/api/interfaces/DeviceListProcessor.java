package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.base.api.AbsControlDevice;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

/**
 * Filters or reorders the control devices attached to an SDK device; can be switched on and off.
 */
public interface DeviceListProcessor {

    List<AbsControlDevice> processDeviceList(uSDKDevice sdkDevice, List<AbsControlDevice> list);

    List<AbsControlDevice> processDeviceListWithFlag(uSDKDevice sdkDevice, boolean flag, List<AbsControlDevice> list);

    void setEnabled(boolean enabled);
}
