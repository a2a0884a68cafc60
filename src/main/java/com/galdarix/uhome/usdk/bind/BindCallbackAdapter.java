/*
 * Gives IBindCallback implementations default handlers for the network-switch, progress and
 * QR-code notifications, so a subclass only has to handle the result. The first two handlers just
 * log a debug line, and the QR-code handler does nothing.
 */
package com.galdarix.uhome.usdk.bind;

import android.graphics.Bitmap;

import com.galdarix.library.common.logger.uSDKLogger;

/**
 * 绑定回调适配类
 * 适配绑定时跳转切换网络的通知
 */
abstract public class BindCallbackAdapter<R> implements IBindCallback<R> {

    /**
     * 跳转到手机WiFi设置页面通知
     */
    @Override
    public void switchNetworkNotify() {
        uSDKLogger.d(new RuntimeException("not switchNetworkNotify").toString());
    }

    @Override
    public void notifyProgress(BindProgress progress, String devId, String uplusId){
        uSDKLogger.d(new RuntimeException("not notifyProgress").toString());
    }

    /**
     * 绑定二维码回调
     *
     * @param qrCodeImage 二维码
     */
    public void notifyQrCodeImage(Bitmap qrCodeImage) {
        // 这里不做处理
    }
}
