// Stand-in for the maker's camera SDK (loaded by CameraQRCodeBinder through CamClassRegistry; not to be
// had). bindDevice puts the router settings and the camera's type id in a QR-code image (zxing) for the
// app to show, for a camera appliance to read; it then watches the user's devices in the cloud (the
// all-in-one stand-in's, NativeCore) and reports the camera of that type id that has newly been bound,
// or a timeout when the given seconds are up.
package com.galdarix.uhome.cam;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.cam.constant.ErrorResult;
import com.galdarix.uhome.cam.interfaces.IHCBindDeviceCallback;
import com.galdarix.uhome.cam.interfaces.IHCCallback;
import com.galdarix.uhome.cam.model.HCDevice;
import com.galdarix.uhome.cam.model.HCResult;
import com.galdarix.uhome.nativestub.NativeCore;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashSet;
import java.util.Set;

public class HCDevManager {

    private static final int QR_SIZE = 256;
    private static final long POLL_MS = 100;

    private static final HCDevManager INSTANCE = new HCDevManager();

    public static HCDevManager getInstance() {
        return INSTANCE;
    }

    public void bindDevice(String ssid, String password, String uplusId, int timeout, IHCCallback callback,
                           IHCBindDeviceCallback deviceCallback) {
        JSONObject qr = new JSONObject(true);
        qr.put("ssid", ssid);
        qr.put("password", password);
        qr.put("uplusId", uplusId);
        try {
            callback.onCallback(new HCResult(ErrorResult.SUCCESS, qrImage(qr.toJSONString())));
        } catch (WriterException e) {
            callback.onCallback(new HCResult(ErrorResult.QR_CODE_FAILED, null));
            return;
        }
        Set<String> before = boundCameras(uplusId);
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        Thread watch = new Thread(() -> {
            while (System.currentTimeMillis() < deadline) {
                for (String devId : boundCameras(uplusId)) {
                    if (!before.contains(devId)) {
                        deviceCallback.onSuccess(new HCDevice(devId));
                        return;
                    }
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            deviceCallback.onFailure(new HCResult(ErrorResult.BIND_TIMEOUT, null));
        }, "camera-bind");
        watch.setDaemon(true);
        watch.start();
    }

    private static Set<String> boundCameras(String uplusId) {
        Set<String> ids = new HashSet<>();
        for (JSONObject d : NativeCore.get().boundDevices()) {
            if (uplusId.equals(d.getString("uplusId"))) {
                ids.add(d.getString("devId"));
            }
        }
        return ids;
    }

    private static Bitmap qrImage(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap image = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        image.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        return image;
    }
}
