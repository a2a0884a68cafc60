/*
 * Covers the QR code binds: a plain code made of a type id and a device id, a JSON code carrying a
 * bind key, and the camera bind, in which the phone shows a code to a camera. bindQr waits for the
 * outcome, while bindCamera returns the Result at once, so a test can take the QR image first and
 * show it to the camera with QrCodes.showToCamera. Every bind needs the SDK started and the user
 * signed in, which the set-up does before each test.
 */
package com.galdarix.uhome.usdk.bind;

import static com.galdarix.uhome.usdk.bind.BindFlows.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.nativestub.QrCodes;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.bind.BindFlows.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Binding.bindDeviceByQRCode (plain and JSON codes) and bindDeviceByCameraScanQRCode. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeBindingTest {

    /**
     * Type ids for the LAN device, the keyed device and the camera, compared with the bound
     * device's getUplusId.
     */
    static final String LAN_TYPE = "2090100010000000000000000000000000000000000000000000000000000023";
    static final String KEYED_TYPE = "2030100010000000000000000000000000000000000000000000000000000024";
    static final String CAMERA_TYPE = "2110100010000000000000000000000000000000000000000000000000000025";

    @Before
    public void signedIn() {
        BindFlows.started();
        BindFlows.signIn();
    }

    /**
     * Returns the device or the Integer error code; the timeout is in seconds, and the checks use
     * 20 to get a refusal.
     */
    static Object bindQr(String code, int timeout) {
        Result bind = new Result();
        Binding.getSingleInstance().bindDeviceByQRCode(new QRCodeBindInfo.Builder().code(code).timeout(timeout).build(),
                bind);
        return bind.get();
    }

    /** The BDK field of a QR code for a device's bind key: what QRCodeBindTask decodes back. */
    static String bdk(String key) {
        // Example: key "abcdef" gives half 3, then "def" + "abc" = "defabc", which reversed is
        // "cbafed".
        int half = key.length() / 2;
        return new StringBuilder(key.substring(half) + key.substring(0, half)).reverse().toString();
    }

    static String jsonCode(String uplusId, String devId, String version, String key) {
        // Built by concatenation with no escaping, so the values must not contain quotes or
        // backslashes.
        return "{\"UPID\":\"" + uplusId + "\",\"DID\":\"" + devId + "\",\"VER\":\"" + version + "\",\"BDK\":\"" + bdk(key)
                + "\"}";
    }

    @Test
    public void bindDeviceByQRCode() {
        // type id and id of a device on the LAN: found there, then bound in the cloud
        await(() -> uSDKDeviceManager.getSingleInstance().getDevice("0007A8B10023") != null, 5000);
        // The LAN device must be listed first (up to 5 s); the plain code is the type id directly
        // followed by the device id in lower case, and the bound device reports that id in upper
        // case.
        Object device = bindQr(LAN_TYPE + "0007a8b10023", 60);
        assertTrue(String.valueOf(device), device instanceof uSDKDevice);
        assertEquals("0007A8B10023", ((uSDKDevice) device).getDeviceId());
        assertTrue(((uSDKDevice) device).isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE));
        // the JSON code with the device's bind key: bound through the cloud's device service
        device = bindQr(jsonCode(KEYED_TYPE, "0007a8b10024", "1.0", "5f3a9c0e7d21b846"), 60);
        // Version 1.0 is accepted, while the same code with 2.0 is refused in qrCodeChecks.
        assertTrue(String.valueOf(device), device instanceof uSDKDevice);
        assertEquals("0007A8B10024", ((uSDKDevice) device).getDeviceId());
        assertEquals(KEYED_TYPE, ((uSDKDevice) device).getUplusId());
    }

    @Test
    public void qrCodeChecks() {
        int invalid = ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId();
        // Each malformed code is rejected with the invalid-parameter code before any device is
        // looked up.
        assertEquals(invalid, bindQr("", 60));
        assertEquals(invalid, bindQr("not a device code", 60));
        // A hyphen inside the device id makes the plain code invalid.
        assertEquals(invalid, bindQr(LAN_TYPE + "0007a8b1-0023", 60));
        // The same valid code is refused with a 20 s timeout, where 60 s is accepted.
        assertEquals(invalid, bindQr(LAN_TYPE + "0007a8b10023", 20));
        assertEquals(invalid, bindQr(jsonCode(KEYED_TYPE, "0007a8b10024", "2.0", "5f3a9c0e7d21b846"), 60));
        // a device on the LAN whose type id is not the code's
        assertEquals(ErrorConst.ERR_USDK_DEVICE_UPLUSID_NOT_MATCH.getErrorId(), bindQr(LAN_TYPE + "0007A8B10002", 60));
        // a bind key no device has: the core finds no device for it
        Result bind = new Result();
        // The bind key is all zeros, and the failure reason text, not the code, is what identifies
        // this case.
        Binding.getSingleInstance().bindDeviceByQRCode(new QRCodeBindInfo.Builder()
                .code(jsonCode(KEYED_TYPE, "0007a8b10024", "1.0", "0000000000000000")).timeout(60).build(), bind);
        bind.get();
        assertEquals("unknown bind key", bind.error.get().getFailureReason());
    }

    /**
     * Returns without waiting, so the caller can read the image before the outcome arrives.
     */
    static Result bindCamera(String ssid, String password, String uplusId, int timeout) {
        Result bind = new Result();
        Binding.getSingleInstance().bindDeviceByCameraScanQRCode(new CameraQRCodeBindInfo.Builder().ssid(ssid)
                .password(password).uplusID(uplusId).timeout(timeout).build(), bind);
        return bind;
    }

    @Test
    public void bindDeviceByCameraScanQRCode() {
        Result bind = bindCamera("HomeNet", "home-pass-2026", CAMERA_TYPE, 60);
        // Also stops waiting on an early failure, which then fails assertNotNull instead of
        // hanging.
        await(() -> bind.image.get() != null || bind.value.get() != null, 10000);
        // showToCamera returns the id of the device that joined, or null when none did.
        assertNotNull(bind.image.get());
        // the phone's screen held up to the camera, which reads the code and joins
        assertEquals("0007A8B10025", QrCodes.showToCamera(bind.image.get()));
        assertEquals("0007A8B10025", bind.deviceId());
        assertTrue(((uSDKDevice) bind.get()).isNetTypeContain(uSDKDeviceNetTypeConst.NET_REMOTE));
    }

    @Test
    public void cameraBindChecks() {
        int invalid = ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId();
        assertEquals(ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.getErrorId(),
                bindCamera("HomeNet", "short", CAMERA_TYPE, 60).get());
        assertEquals(invalid, bindCamera("", "home-pass-2026", CAMERA_TYPE, 60).get());
        // A type id of only ten characters is refused.
        assertEquals(invalid, bindCamera("HomeNet", "home-pass-2026", "2110100010", 60).get());
        // A 301 s timeout is refused.
        assertEquals(invalid, bindCamera("HomeNet", "home-pass-2026", CAMERA_TYPE, 301).get());
        // a wrong router password: the camera cannot join, the camera SDK gives up when the time is up
        Result wrong = bindCamera("HomeNet", "home-pass-2025", CAMERA_TYPE, 3);
        await(() -> wrong.image.get() != null, 5000);
        assertNull(QrCodes.showToCamera(wrong.image.get()));
        assertEquals(ErrorConst.ERR_USDK_CAMERA_SDK_COMMON_ERROR.getErrorId(), wrong.get());
        // The camera SDK's own code comes through as the failure reason text.
        assertEquals("1002", wrong.error.get().getFailureReason());
    }

    @Test
    public void qrBindsNeedTheCloud() {
        BindFlows.signOut();
        // Without a cloud session, the plain code bind fails with the gateway error, while the
        // camera bind below runs until its 2 s timeout.
        assertEquals(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.getErrorId(),
                bindQr(LAN_TYPE + "0007A8B10023", 60));
        // the camera bind cannot open the user's bind window without the cloud, and times out
        assertEquals(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.getErrorId(),
                bindCamera("HomeNet", "home-pass-2026", CAMERA_TYPE, 2).get());
    }
}
