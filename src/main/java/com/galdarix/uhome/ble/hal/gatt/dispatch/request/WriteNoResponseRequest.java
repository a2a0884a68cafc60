/*
 * Reuses all of WriteCharacteristicRequest, including the ready check, the UUID conversion, the
 * error mapping and the onCharacteristicWrite handling, and swaps only the GATT call for the
 * no-response write.
 */
package com.galdarix.uhome.ble.hal.gatt.dispatch.request;

import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.UUID;

/**
 * Writes one characteristic without response; the stack still reports the write once the packet
 * has gone out, and the next request waits for that.
 */
public class WriteNoResponseRequest extends WriteCharacteristicRequest {

    public WriteNoResponseRequest(String serUuid, String chUuid, byte[] value,
                                  ICallback<Bundle> callback) {
        super(serUuid, chUuid, value, callback);
    }

    @Override
    boolean write(UUID serUuid, UUID chUuid, byte[] value) {
        return gatt.writeCharacteristicNoResponse(serUuid, chUuid, value);
    }
}
