/*
 * Adapts a LinearActuator to the IuSDKCallback interface, so each result delivered to onCallback
 * is handed straight to that actuator's complete method.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.thread.LinearActuator;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;

final class LinearActuatorCallback implements IuSDKCallback {

    private final LinearActuator linearActuator;

    private LinearActuatorCallback(LinearActuator linearActuator) {
        this.linearActuator = linearActuator;
    }

    /**
     * The constructor is private, so code outside this class builds instances only through this
     * factory.
     */
    static IuSDKCallback create(LinearActuator linearActuator) {
        return new LinearActuatorCallback(linearActuator);
    }

    @Override
    public void onCallback(uSDKErrorConst errorConst) {
        this.linearActuator.complete(errorConst);
    }

}
