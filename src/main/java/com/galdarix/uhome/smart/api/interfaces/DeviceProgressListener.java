/*
 * Receives progress as an integer percent and, through a separate call, an integer result.
 */
package com.galdarix.uhome.smart.api.interfaces;

public interface DeviceProgressListener {
    void onProgress(int percent);

    void onResult(int result);
}
