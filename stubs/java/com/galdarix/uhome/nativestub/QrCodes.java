// Stand-in for the QR-code side of the native "all-in-one" core and its appliances (not to be had).
// The core's bind-code call (ConfigNative.getDeviceBindInfo) finds the device whose QR code carries the
// given bind key ("bindKey" in stubs/allinone.json) and, with the user's token, gives the bind data the
// cloud checks (NativeCore.bindKey). showToCamera is the phone's screen held up to the camera
// appliances: an unconfigured camera ("config": "camera") of the type id in the QR code reads it,
// joins the home router if the settings in it are right, and the cloud binds it to the user whose bind
// window is open (the one user the stand-in's cloud has).
package com.galdarix.uhome.nativestub;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public final class QrCodes {

    private static final int ERR_DEVICE_NOT_FOUND = -14028;

    private QrCodes() {
    }

    /** {"dev_bind_rsp":{"ret":0,"retInfo":bind data}}, or a non-zero ret for an unknown key. */
    static String bindInfo(String token, String bindKey) {
        JSONObject rsp = new JSONObject(true);
        rsp.put("ret", ERR_DEVICE_NOT_FOUND);
        rsp.put("retInfo", "unknown bind key");
        for (Object o : NativeCore.get().settings().getJSONArray("devices")) {
            JSONObject d = (JSONObject) o;
            if (bindKey != null && bindKey.equals(d.getString("bindKey"))) {
                rsp.put("ret", 0);
                rsp.put("retInfo", NativeCore.bindKey(d.getString("devId"), token));
            }
        }
        JSONObject out = new JSONObject();
        out.put("dev_bind_rsp", rsp);
        return out.toJSONString();
    }

    /** The devId of the camera that read the QR code on the screen and was bound, or null. */
    public static String showToCamera(Bitmap screen) {
        int w = screen.getWidth();
        int h = screen.getHeight();
        int[] pixels = new int[w * h];
        screen.getPixels(pixels, 0, w, 0, 0, w, h);
        JSONObject qr;
        try {
            qr = JSON.parseObject(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(w, h, pixels)))).getText());
        } catch (Exception e) {
            return null;
        }
        JSONObject settings = NativeCore.get().settings();
        JSONObject router = settings.getJSONObject("router");
        if (!router.getString("ssid").equals(qr.getString("ssid"))
                || !router.getString("password").equals(qr.getString("password"))) {
            return null;
        }
        for (Object o : settings.getJSONArray("devices")) {
            JSONObject d = (JSONObject) o;
            if ("camera".equals(d.getString("config")) && d.getString("uplusId").equals(qr.getString("uplusId"))
                    && NativeCore.get().bind(d.getString("devId"), settings.getString("userToken"))) {
                return d.getString("devId");
            }
        }
        return null;
    }
}
