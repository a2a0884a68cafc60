/*
 * Callback that receives raw byte data for a named subscribed resource.
 */
package com.galdarix.uhome.control.cloud.api;

public interface DataReceiver {
    void onReceiver(String resName, byte[] data);
}
