/*
 * Singleton facade that hands smart-link bind requests to SmartDeviceManager, unpacking the
 * request fields into its positional call.
 */
package com.galdarix.uhome.usdk.smartdev.bind;

import com.galdarix.uhome.smart.api.SmartDeviceManager;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

@ApiAnnotation
public class Binding {

    private SmartDeviceManager smartDeviceManager = SmartDeviceManager.getInstance();

    private static class BindingHolder {

        private static Binding instance = new Binding();

    }

    @ApiAnnotation
    public static Binding getSingleInstance() {
        return BindingHolder.instance;
    }

    @ApiAnnotation
    public void bindDeviceBySmartLink(BindRequest bindRequest, SmartBindCallback bindCallback) {
        // The cast throws ClassCastException if any other BindRequest subtype is passed, so
        // callers must build a SmartLinkRequest.
        SmartLinkRequest request = (SmartLinkRequest) bindRequest;
        smartDeviceManager.bindDeviceBySmartLink(request.getMac(), request.getSsid(), request.getBssid(),
                request.getPassword(), request.getToken(), request.getTimeout(), bindCallback);
    }

}
