/*
 * Wraps a QR-code bind callback so that the QR image, success and failure all reach it on the
 * Android main thread. Each method compares the current looper with the main looper. On the main
 * thread it calls the wrapped callback at once; otherwise it posts a private deliver method to the
 * main thread.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;
import android.os.Looper;

import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;

/**
 * 回调主线程化
 */
final class MainThreadQrCallback implements
        IBindByCameraScanQRCodeCallback {

    /**
     * 要包装的回调
     */
    private IBindByCameraScanQRCodeCallback callback;

    /**
     * 构造函数
     *
     * @param callback 回调
     */
    MainThreadQrCallback(IBindByCameraScanQRCodeCallback callback) {
        this.callback = callback;
    }

    /**
     * 回调二维码图片
     *
     * @param qrCodeImage 二维码
     */
    @Override
    public void onQRCodeImageCallback(final Bitmap qrCodeImage) {
        // On the main thread no post is made, so the callback runs before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TaskExecutor.getInstance().runOnMainThread(() -> deliverQrCode(qrCodeImage));
        } else {
            callback.onQRCodeImageCallback(qrCodeImage);
        }
    }

    /**
     * 在主线程回调二维码图片
     *
     * @param qrCodeImage 二维码
     */
    private void deliverQrCode(final Bitmap qrCodeImage) {
        callback.onQRCodeImageCallback(qrCodeImage);
    }

    @Override
    public void onSuccess(uSDKDevice data) {
        // Goes through notifySuccess, which handles the thread switch.
        notifySuccess(data);
    }

    /**
     * 通知前端调用成功
     *
     * @param device 设备
     */
    public void notifySuccess(final uSDKDevice device) {
        // 切换到主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TaskExecutor.getInstance().runOnMainThread(() -> deliverSuccess(device));
        } else {
            callback.onSuccess(device);
        }
    }

    /**
     * 在主线程派发结果回调
     *
     * @param device 设备
     */
    private void deliverSuccess(uSDKDevice device) {
        callback.onSuccess(device);
    }

    /**
     * 通知前端调用失败
     *
     * @param error 错误码
     */
    @Override
    public void onFailure(final uSDKError error) {
        // 切换到主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, this method returns before the failure is delivered.
            TaskExecutor.getInstance().runOnMainThread(() -> deliverFailure(error));
        } else {
            callback.onFailure(error);
        }
    }

    /**
     * 在主线程派发结果回调
     *
     * @param error 错误码
     */
    private void deliverFailure(uSDKError error) {
        callback.onFailure(error);
    }
}
