/*
 * Singleton entry point that starts one bind per call, with one method for each transport: BLE,
 * pure BLE, soft AP, SmartLink, QR code and camera-scanned QR code. Each method wraps its info in
 * the matching task, starts it, and adapts the task's generic callback to the caller's typed one.
 * Success results are cast to uSDKDevice and, like failures, routed through CallbackUtils.
 * Progress and network-switch events go straight to the caller when it is non-null. The camera
 * path instead routes everything through MainThreadQrCallback.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.camera.CamClassRegistry;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

@ApiAnnotation
public class Binding {
    @ApiAnnotation
    public static Binding getSingleInstance() {
        return BindingHolder.INSTANCE;
    }

    private static class BindingHolder {
        private static Binding INSTANCE = new Binding();
    }

    private Binding() {
    }

    @ApiAnnotation
    public void bindDeviceByBLE(final ConfigurableDevice configurableDevice, final BLEBindInfo bindInfo, final IBindResultCallback<uSDKDevice> cb) {
        // The device travels to the task inside bindInfo, since BleBindTask is given only the info
        // object; with a null bindInfo the device is not attached.
        if(bindInfo != null) {
            bindInfo.setConfigurableDevice(configurableDevice);
        }

        final BindTask bindImpl = new BleBindTask(bindInfo);
        bindImpl.startBind(new BindCallbackAdapter() {
            @Override
            public void onSuccess(final Object o) {
                // The task reports a plain Object; this cast throws ClassCastException if it is
                // not a uSDKDevice.
                notifySuccess((uSDKDevice) o);
            }

            @Override
            public void notifyProgress(BindProgress bindProgress, String devId, String uplusId) {
                // Progress is optional: without a callback it is only logged, whereas success and
                // failure always go through CallbackUtils.
                if (cb != null) {
                    cb.notifyProgress(bindProgress, devId, uplusId);
                } else
                    uSDKLogger.d("callback is null");
            }

            public void notifySuccess(uSDKDevice device) {
                CallbackUtils.successCallback(cb, device);
            }

            @Override
            public void onFailure(final uSDKError error) {
                CallbackUtils.failureCallback(cb, error);
            }
        });
    }

    @ApiAnnotation
    public void bindPureBLEDevice(final PureBLEBindInfo bindInfo, final IBindResultCallback<uSDKDevice> callback) {
        // Pure BLE overrides only success and failure, so progress events keep
        // BindCallbackAdapter's default handling.
        final BindTask bindImpl = new PureBLEBindTask(bindInfo);
        bindImpl.startBind(new BindCallbackAdapter() {
            @Override
            public void onSuccess(Object o) {
                notifySuccess((uSDKDevice)o);
            }

            public void notifySuccess(uSDKDevice device) {
                CallbackUtils.successCallback(callback, device);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(callback, error);
            }
        });
    }

    @ApiAnnotation
    public void bindDeviceBySoftAp(final SoftApBindInfo bindInfo, final ISoftApResultCallback<uSDKDevice> cb) {
        final BindTask bindImpl = new SoftApBind(bindInfo);
        // Implements IBindCallback directly instead of the adapter so that switchNetworkNotify is
        // forwarded to the caller too.
        bindImpl.startBind(new IBindCallback() {
            @Override
            public void onSuccess(Object o) {
                notifySuccess((uSDKDevice)o);
            }

            @Override
            public void switchNetworkNotify() {
                if (cb != null) {
                    cb.switchNetworkNotify();
                } else
                    uSDKLogger.d("callback is null");
            }

            @Override
            public void notifyProgress(BindProgress bindProgress, String devId, String uplusId) {
                if (cb != null) {
                    cb.notifyProgress(bindProgress, devId, uplusId);
                } else
                    uSDKLogger.d("callback is null");
            }

            public void notifySuccess(uSDKDevice device) {
                CallbackUtils.successCallback(cb, device);
            }

            @Override
            public void onFailure(final uSDKError error) {
                CallbackUtils.failureCallback(cb, error);
            }
        });
    }

    @ApiAnnotation
    public void bindDeviceBySmartLink(final SmartLinkBindInfo bindInfo, final IBindResultCallback<uSDKDevice> cb) {
        final SmartLinkBinder bindImpl = new SmartLinkBinder(bindInfo);
        bindImpl.startBind(new BindCallbackAdapter() {
            @Override
            public void onSuccess(Object o) {
                notifySuccess((uSDKDevice)o);
            }

            @Override
            public void notifyProgress(BindProgress progress, String devId, String uplusId) {
                // Unlike the BLE and soft-AP paths, progress is dropped without a log line when
                // there is no callback.
                if (cb != null) {
                    cb.notifyProgress(progress, devId, uplusId);
                }
            }

            public void notifySuccess(uSDKDevice device) {
                CallbackUtils.successCallback(cb, device);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(cb, error);
            }
        });
    }

    @ApiAnnotation
    public void bindDeviceByQRCode(final QRCodeBindInfo bindInfo, final ICallback<uSDKDevice> cb) {
        // A plain ICallback has no progress method, so only the outcome is delivered.
        final BindTask bindImpl = new QRCodeBindTask(bindInfo);
        bindImpl.startBind(new BindCallbackAdapter() {
            @Override
            public void onSuccess(Object o) {
                notifySuccess((uSDKDevice)o);
            }

            public void notifySuccess(uSDKDevice device) {
                CallbackUtils.successCallback(cb, device);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackUtils.failureCallback(cb, error);
            }
        });
    }

    @ApiAnnotation
    public void bindDeviceByCameraScanQRCode(final CameraQRCodeBindInfo bindInfo, final IBindByCameraScanQRCodeCallback callback) {
        // Fails at once when CamClassRegistry has no entrance class, reporting
        // ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL without creating a task.
        Class manager = CamClassRegistry.getEntranceClass();
        if (manager == null) {
            callback.onFailure(ErrorConst.ERR_USDK_CREATE_SECURITY_SDK_BIND_CLASS_FAIL.toError());
            return;
        }
        // All outcomes, the QR image included, go through this wrapper around the caller's
        // callback rather than through CallbackUtils.
        final IBindByCameraScanQRCodeCallback cameraCallback = new MainThreadQrCallback(callback);
        final BindTask cameraBind = new CameraQRCodeBinder(bindInfo);

        cameraBind.startBind(new BindCallbackAdapter() {
            @Override
            public void onSuccess(Object o) {
                notifySuccess((uSDKDevice)o);
            }

            public void notifySuccess(uSDKDevice device) {
                cameraCallback.onSuccess(device);

            }

            @Override
            public void onFailure(uSDKError error) {
                cameraCallback.onFailure(error);

            }

            @Override
            public void notifyQrCodeImage(Bitmap qrCodeImage) {
                // The image produced by the task is handed on unchanged to onQRCodeImageCallback.
                cameraCallback.onQRCodeImageCallback(qrCodeImage);

            }
        });
    }
}
