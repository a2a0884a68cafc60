/*
 * Base class for outgoing messages. It holds a NativeSender that is left out of serialization, and
 * each subclass must produce its JSON text through buildJson.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public abstract class OutGoing {

    @JsonKey(serialize = false)
    private NativeSender nativeSender;

    public void setNativeSender(NativeSender nativeSender) {
        this.nativeSender = nativeSender;
    }

    public NativeSender getNativeSender() {
        return nativeSender;
    }

    public abstract String buildJson();
}
