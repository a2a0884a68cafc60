// Stand-in for the camera SDK's QR-code callback (see HCDevManager).
package com.galdarix.uhome.cam.interfaces;

import com.galdarix.uhome.cam.model.HCResult;

public interface IHCCallback {
    void onCallback(HCResult result);
}
