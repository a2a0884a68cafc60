// Stand-in for the native side of SearchNative (the "all-in-one" core's LAN search and SmartLink
// ACK receiver): a Robolectric shadow that hands each call to NativeCore.
package com.galdarix.uhome.nativestub;

import com.galdarix.uhome.search.service.SearchNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SearchNative.class)
public class ShadowSearchNative {

    @Implementation
    protected int startSearch(int module) {
        return NativeCore.get().startSearch(module);
    }

    @Implementation
    protected int stopSearch(int module) {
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
