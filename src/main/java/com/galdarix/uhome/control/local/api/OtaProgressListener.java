/*
 * Callback interface receiving a levels string together with a float progress value.
 */
package com.galdarix.uhome.control.local.api;

public interface OtaProgressListener {

    void onProgressChanged(String levels, float progress);
}
