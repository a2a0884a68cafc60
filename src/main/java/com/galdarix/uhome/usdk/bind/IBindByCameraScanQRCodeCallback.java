/*
 * Typed device callback with an extra hook that receives the QR code image produced during a
 * camera-scan bind, alongside the success and failure results inherited from ICallback.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;
import com.galdarix.uhome.usdk.base.api.ICallback;

/**
 * Callback to receive the asynchronous bind response
 */
@ApiAnnotation
public interface IBindByCameraScanQRCodeCallback extends ICallback<uSDKDevice> {

   @ApiAnnotation
   void onQRCodeImageCallback(Bitmap qrCodeImage);
}
