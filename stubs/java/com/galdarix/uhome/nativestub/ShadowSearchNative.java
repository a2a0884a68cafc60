// Stand-in for the native side of SearchNative (the "all-in-one" core's LAN and BLE search and SmartLink
// ACK receiver): a Robolectric shadow that hands each call to NativeCore, and BLE searches to BleCore.
package com.galdarix.uhome.nativestub;

import com.galdarix.uhome.search.service.SearchNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SearchNative.class)
public class ShadowSearchNative {

    @RealObject
    private SearchNative real;

    @Implementation
    protected int startSearch(int module) {
        BleCore.get().startSearch(real, module);
        return NativeCore.get().startSearch(module);
    }

    @Implementation
    protected int stopSearch(int module) {
        BleCore.get().stopSearch(module);
        return NativeCore.get().stopSearch(module);
    }

    @Implementation
    protected int smlkOpenAck() {
        return NativeCore.get().openAck();
    }

    @Implementation
    protected int smlkCloseAck() {
        return NativeCore.get().closeAck();
    }
}
