/*
 * Abstract NativeSender whose send returns 0 without passing the request anywhere; subclasses may
 * override it.
 */
package com.galdarix.uhome.usdk.base.service;

import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public abstract class DefaultRequestSender implements NativeSender {

    @Override
    public int send(BasicReq req) {
        return 0;
    }
}
