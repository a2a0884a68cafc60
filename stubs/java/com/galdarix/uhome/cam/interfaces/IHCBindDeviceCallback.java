// Stand-in for the camera SDK's bind callback (see HCDevManager).
package com.galdarix.uhome.cam.interfaces;

import com.galdarix.uhome.cam.model.HCDevice;
import com.galdarix.uhome.cam.model.HCResult;

public interface IHCBindDeviceCallback {
    void onSuccess(HCDevice device);

    void onFailure(HCResult result);
}
