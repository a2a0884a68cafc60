/*
 * Extends the SDK callback with progress notifications carrying OTA status info.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.local.api.uSDKOTAStatusInfo;

public interface IuSDKOTACallback extends IuSDKCallback {
    void progressNotify(uSDKOTAStatusInfo status);
}
