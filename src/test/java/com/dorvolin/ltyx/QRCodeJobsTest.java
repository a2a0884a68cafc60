/*
 * Exercises the QRCodeEvent module through WeexPage and checks each job by its effect on the
 * Android side: clipboard contents, image files announced to the media scanner and decoded back
 * with ZXing, SharedPreferences, started intents, answers from the share and sign-in platforms,
 * and cache directories. Scanning is played end to end. The page starts CaptureActivity, and the
 * test grants the camera, raises the preview surface and feeds NV21 frames holding a QR code until
 * the scanner finishes. The scan then comes back either as an EventBus message or as an activity
 * result. The default EventBus is shared by every page in the process, so each test starts with no
 * sticky events and ends with its page's module unregistered.
 */
package com.dorvolin.ltyx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dranonex.framework.CaptureActivity;
import com.dranonex.framework.eventbus.BaseEventMessage;
import com.dranonex.framework.utils.ZXingUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taobao.weex.common.WXModule;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The jobs of QRCodeEvent (clipboard, gallery, token, dial, scan, share, sign-in, cache) through the bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels: the images saved are read back and decoded
public class QRCodeJobsTest {

    /**
     * QR content used by several tests; a full URL checks that text comes through encoding and
     * decoding unchanged.
     */
    static final String DEVICE_URL = "https://example.com/ltyx/device/0007A8B10002";

    private Application app;
    /**
     * A fresh page for each test, made after the bus is cleared, so its module never sees an
     * earlier test's sticky scan.
     */
    private WeexPage page;

    @Before
    public void openPage() {
        // A sticky scan message left by an earlier test would reach this page's module as soon as
        // it subscribes, as scanResultRules shows, and would add a scan line the test doesn't
        // expect.
        EventBus.getDefault().removeAllStickyEvents();
        app = RuntimeEnvironment.getApplication();
        page = new WeexPage();
    }

    @After
    public void closePage() {
        // The module would otherwise stay on the process-wide bus, and later tests' scan messages
        // would reach a page no longer in use. The guard skips a module that was never made or
        // that page.close already unregistered.
        WXModule module = page.activity.instance.getModule("QRCodeEvent");
        if (module != null && EventBus.getDefault().isRegistered(module)) {
            EventBus.getDefault().unregister(module);
        }
    }

    private void idle(long ms) {
        // Moves the main looper's clock on by ms, running delayed work that falls due, then pumps
        // so any answers it produced reach page.lines.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        page.pump();
    }

    // ---- clipboard ----

    @Test
    public void copyThenPaste() {
        // With nothing on the clipboard, copyInfo never answers, even 1.5 s later.
        page.call("QRCodeEvent", "copyInfo", "empty");
        idle(1500);
        assertNull("no clip, no answer", page.await("empty <- ", 0));

        page.call("QRCodeEvent", "toCopy", "LTYX-0001", "copied");
        // toCopy answers a bare JSON true, unlike savePoster's quoted string.
        assertEquals("true", page.await("copied <- ", 0));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LTYX-0001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        page.call("QRCodeEvent", "copyInfo", "pasted");
        // The paste is answered after a delay: nothing at 900 ms, the text by 1100 ms.
        idle(900);
        assertNull("read a second later", page.await("pasted <- ", 0));
        idle(200);
        assertEquals("\"LTYX-0001\"", page.await("pasted <- ", 0));
    }

    // ---- gallery: QR image, screenshot, poster ----

    @Test
    public void qrImageSavedToGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call("QRCodeEvent", "resultQRCode", DEVICE_URL, "qr");
        String url = page.await("qr <- \"file://", 0);
        assertNotNull(url);
        File file = new File(url.substring(0, url.length() - 1));
        assertTrue(file.isFile());
        assertEquals(DEVICE_URL, decode(file));
        // The file was also broadcast to the media scanner, so the gallery lists it.
        assertScanned(file);

        page.call("QRCodeEvent", "resultQRCode", "LTYX-0001", "second");
        File second = new File(page.await("second <- \"file://", 0).replace("\"", ""));
        // A second code goes to a new file. The first file still decodes to its own text, so
        // nothing was overwritten.
        assertFalse("a new file each time", second.equals(file));
        assertEquals("LTYX-0001", decode(second));
        assertEquals(DEVICE_URL, decode(file));
    }

    @Test
    public void storageDeniedStillSaves() throws Exception {
        // The code asks for the permission but does not read the answer: it saves either way.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call("QRCodeEvent", "resultQRCode", "LTYX-0002", "qr");
        assertEquals("LTYX-0002", decode(new File(page.await("qr <- \"file://", 0).replace("\"", ""))));
        // The poster is saved without the permission too.
        page.call("QRCodeEvent", "savePoster", base64Png("LTYX-0003"), "poster");
        assertEquals("\"true\"", page.await("poster <- ", 0));
        assertEquals("LTYX-0003", decode(lastScanned()));
    }

    @Test
    public void screenshotSavedToGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageView shown = new ImageView(page.activity);
        // A QR image of DEVICE_URL is placed in the page's container, so the screenshot holds
        // something to decode.
        shown.setImageBitmap(ZXingUtils.createQRImage(DEVICE_URL, 300, 300));
        ((FrameLayout) page.activity.instance.getContainerView()).addView(shown, new FrameLayout.LayoutParams(300, 300));
        // Lets layout run so the container has a size before the capture.
        idle(100);

        page.call("QRCodeEvent", "captureCurrentScreenCallback", "shot");
        assertEquals("\"true\"", page.await("shot <- ", 0));
        File file = lastScanned();
        BufferedImage image = ImageIO.read(file);
        ViewGroup container = (ViewGroup) page.activity.instance.getContainerView();
        // The saved image has the container's size and decodes to the code shown, so it is the
        // page's own content drawn with real pixels.
        assertEquals(container.getWidth(), image.getWidth());
        assertEquals(container.getHeight(), image.getHeight());
        assertEquals("the page as shown", DEVICE_URL, decode(file));
    }

    @Test
    public void posterSavedToGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String png = base64Png("LTYX-POSTER");
        page.call("QRCodeEvent", "savePoster", png, "poster");
        assertEquals("\"true\"", page.await("poster <- ", 0));
        File file = lastScanned();
        assertTrue(file.getName().endsWith(".png"));
        // The file holds exactly the bytes after the data-URL comma, with no re-encoding.
        assertArrayEquals(Base64.decode(png.substring(png.indexOf(',') + 1), Base64.DEFAULT),
                Files.readAllBytes(file.toPath()));
        assertEquals("LTYX-POSTER", decode(file));

        BufferedImage white = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(white, "jpeg", jpeg);
        // Bare base64 with no data-URL prefix is saved as well, byte for byte, under a .jpg name.
        page.call("QRCodeEvent", "savePoster", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), "jpeg");
        assertEquals("\"true\"", page.await("jpeg <- ", 0));
        assertTrue(lastScanned().getName().endsWith(".jpg"));
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(lastScanned().toPath()));
    }

    // ---- token, dial ----

    @Test
    public void tokenStoredAndRemoved() {
        // The token lives under the key "token" in the private preferences file named horse.
        SharedPreferences horse = app.getSharedPreferences("horse", Context.MODE_PRIVATE);
        page.call("QRCodeEvent", "setUserInfoToLocal", "tk-u1001", "stored");
        assertEquals("tk-u1001", horse.getString("token", null));
        // Storing is silent: no answer is sent back.
        assertTrue("no answer", page.lines.isEmpty());
        page.call("QRCodeEvent", "setUserInfoToLocal", "tk-u1002", "stored");
        assertEquals("tk-u1002", horse.getString("token", null));
        // commit writes at once, so this extra key exists when the remove call runs. That it is
        // gone afterwards shows the whole file is cleared, not just the token.
        horse.edit().putString("other", "x").commit();
        page.call("QRCodeEvent", "removeUserInfoToLocal");
        assertTrue("the whole file is cleared", horse.getAll().isEmpty());
    }

    @Test
    public void dialOpensDialer() {
        page.call("QRCodeEvent", "dialPhone", "", "dial");
        page.call("QRCodeEvent", "dialPhone", null, "dial");
        // Empty and null numbers start nothing.
        assertTrue("empty input ignored", page.lines.isEmpty());
        page.call("QRCodeEvent", "dialPhone", "400-800-8888", "dial");
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Arrays.asList("started tel:400-800-8888#Intent;action=android.intent.action.DIAL;end"), page.lines);
    }

    // ---- scan ----

    @Test
    public void scanToEventBus() throws Exception {
        page.call("QRCodeEvent", "toScan");
        // toScan starts the scanner for a result with request code 120.
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(120, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureActivity capture = scan(started.intent, DEVICE_URL);
        // The scanner ends with RESULT_CANCELED here, so the scan reaches the page only through
        // EventBus. Handing the cancelled result back adds nothing, and exactly one scan line
        // appears.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
        shadowOf(page.activity).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("{\"scanCode\":\"" + DEVICE_URL + "\"}", page.await("event scancode ", 0));
        assertEquals(1, page.lines.stream().filter(l -> l.startsWith("event scancode")).count());

        // A closed page no longer listens for scans.
        WXModule module = page.activity.instance.getModule("QRCodeEvent");
        page.close();
        assertFalse(EventBus.getDefault().isRegistered(module));
    }

    @Test
    public void scanOnCurrentPageToActivityResult() throws Exception {
        // The scan type the page passes travels to CaptureActivity as the scanType extra.
        page.call("QRCodeEvent", "toScanOnCurrentPage", 1, "scan");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(120, started.requestCode);
        assertEquals(1, started.intent.getIntExtra("scanType", -1));
        CaptureActivity capture = scan(started.intent, "LTYX-0007");
        // In this mode the scanner returns the text with RESULT_OK in the qr_scan_result extra and
        // posts no sticky message; the page turns that result into the same scancode event.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("LTYX-0007", result.getStringExtra("qr_scan_result"));
        assertNull("not posted", EventBus.getDefault().getStickyEvent(BaseEventMessage.class));
        shadowOf(page.activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, result);
        assertEquals("{\"scanCode\":\"LTYX-0007\"}", page.await("event scancode ", 0));
    }

    @Test
    public void scanWithCameraDenied() {
        page.call("QRCodeEvent", "toScan");
        Intent intent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        // The camera is denied after the page has started the scanner but before the scanner
        // activity is created, so the activity meets the denial when it asks.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // A back camera exists, so only the denial keeps the camera closed.
        addBackCamera();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // A denied answer to the permission request finishes the scanner without opening the
        // camera or sending a scan.
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(capture.isFinishing());
        assertNull(ReflectionHelpers.getField(capture, "camera"));
        page.pump();
        assertNull(page.await("event scancode", 0));
    }

    @Test
    public void scanResultRules() {
        // Only RESULT_OK for request 120 counts.
        page.call("QRCodeEvent", "toScanOnCurrentPage", 0, "scan");
        // Neither a cancelled result for 120 nor an OK result for another request code makes a
        // scan event.
        shadowOf(page.activity).callOnActivityResult(120, Activity.RESULT_CANCELED, null);
        shadowOf(page.activity).callOnActivityResult(121, Activity.RESULT_OK,
                new Intent().putExtra("qr_scan_result", "other"));
        page.pump();
        assertNull(page.await("event scancode", 0));

        // A scan result posted before the page subscribes reaches it when it subscribes (sticky).
        EventBus.getDefault().postSticky(new BaseEventMessage(2019, "LTYX-EARLY"));
        page.call("QRCodeEvent", "toScan");
        // 2019 is the message code the module takes as a scan.
        assertEquals("{\"scanCode\":\"LTYX-EARLY\"}", page.await("event scancode ", 0));
        // Other message codes are not scan results.
        EventBus.getDefault().post(new BaseEventMessage(2020, "not-a-scan"));
        // Still one scan line: the 2020 message was ignored.
        assertEquals(1, page.lines.stream().filter(l -> l.startsWith("event scancode")).count());
    }

    @Test
    public void nextPageDoesNotGetAnEarlierScan() throws Exception {
        page.call("QRCodeEvent", "toScan");
        scan(shadowOf(page.activity).getNextStartedActivityForResult().intent, "LTYX-FIRST");
        assertEquals("{\"scanCode\":\"LTYX-FIRST\"}", page.await("event scancode ", 0));

        WeexPage next = new WeexPage();
        // The second page subscribes after the first scan and must see nothing until its own scan,
        // so the first scan's message can't still be waiting on the bus.
        next.call("QRCodeEvent", "toScan");
        assertNull("nothing before the user scans", next.await("event scancode", 0));
        scan(shadowOf(next.activity).getNextStartedActivityForResult().intent, "LTYX-SECOND");
        assertEquals("{\"scanCode\":\"LTYX-SECOND\"}", next.await("event scancode ", 0));
        // @After unregisters only the test's own page, so the second page's module is taken off
        // the bus here.
        EventBus.getDefault().unregister(next.activity.instance.getModule("QRCodeEvent"));
    }

    // ---- share, sign-in ----

    @Test
    public void shareToEachPlatform() throws Exception {
        // Link fields used by types 0 to 4: the target URL, a title and the text.
        String link = "\"shareUrl\":\"https://example.com/ltyx/goods/42\",\"title\":\"LTYX\",\"contentType\":\"Goods 42\"";
        for (int type : new int[]{0, 1, 2, 3, 4}) {
            page.call("QRCodeEvent", "ShareToInfo", "{\"type\":" + type + "," + link + "}", "share" + type);
        }
        // Type 5 also takes WxPath and minProgramType.
        page.call("QRCodeEvent", "ShareToInfo", "{\"type\":5," + link
                + ",\"WxPath\":\"pages/goods?id=42\",\"minProgramType\":0}", "share5");
        // Types 10 and 11 share an image given as a PNG data URL in shareImgPath.
        page.call("QRCodeEvent", "ShareToInfo", "{\"type\":10,\"shareImgPath\":\"" + base64Png("LTYX") + "\"}", "share10");
        page.call("QRCodeEvent", "ShareToInfo", "{\"type\":11,\"shareImgPath\":\"" + base64Png("LTYX") + "\"}", "share11");
        // The answers are checked after all the calls, each found by its own callback prefix, so
        // their order of arrival doesn't matter.
        for (int type : new int[]{0, 1, 2, 3, 4, 5, 10, 11}) {
            assertEquals("share" + type, "\"successShare\"", page.await("share" + type + " <- ", 0));
        }
    }

    @Test
    public void shareMistakes() {
        // An unknown type shares nothing and never answers.
        page.call("QRCodeEvent", "ShareToInfo", "{\"type\":9,\"title\":\"LTYX\"}", "unknown");
        assertNull("unknown type: nothing shared", page.await("unknown <- ", 0));
        // An image type with no image answers failureShare.
        page.call("QRCodeEvent", "ShareToInfo", "{\"type\":10}", "noImage");
        assertEquals("\"failureShare\"", page.await("noImage <- ", 0));
        try {
            // With no type the call throws out of page.call, and no answer is sent.
            page.call("QRCodeEvent", "ShareToInfo", "{\"title\":\"LTYX\"}", "noType");
            fail("a missing type is not shared");
        } catch (RuntimeException expected) {
            assertNull(page.await("noType <- ", 0));
        }
    }

    @Test
    public void signInWithEachPlatform() {
        String[] names = {"Wechat", "SinaWeibo", "QQ"};
        // Types 0, 1 and 2 sign in with the platforms in names, in that order.
        for (int type = 0; type < 3; type++) {
            page.call("QRCodeEvent", "getUserInfo", "{\"type\":" + type + "}", "user" + type);
            JSONObject answer = JSON.parseObject(page.await("user" + type + " <- ", 0));
            assertEquals("success", answer.getString("result"));
            assertEquals("授权成功", answer.getString("resultMessage"));
            JSONObject info = answer.getJSONObject("resultInfo");
            PlatformDb db = ShareSDK.getPlatform(names[type]).getDb();
            // The uid, token and nickname in the answer are the ones held in that platform's
            // PlatformDb.
            assertEquals(db.getUserId(), info.getString("uid"));
            assertEquals(db.getToken(), info.getString("token"));
            assertEquals(db.getUserName(), info.getString("nickname"));
            assertNotNull(info.getString("token"));
        }
        // Type 3 matches no platform and gets no answer.
        page.call("QRCodeEvent", "getUserInfo", "{\"type\":3}", "user3");
        assertNull("unknown type: no answer", page.await("user3 <- ", 0));
    }

    // ---- cache ----

    @Test
    public void cacheSizeThenCleared() throws Exception {
        // Clearing first removes files left by earlier tests, so the size starts at 0.0KB.
        page.call("QRCodeEvent", "clearLocalCache", "", "cleared");
        assertEquals("\"true\"", page.await("cleared <- ", 0));
        page.call("QRCodeEvent", "getLocalCache", "", "size0");
        assertEquals("\"0.0KB\"", page.await("size0 <- ", 0));

        // 1024 bytes go in the internal cache and 2048 in a subfolder of the external cache. 3072
        // / 1024 gives 3.0KB, so both directories are counted, subfolders included.
        Files.write(new File(app.getCacheDir(), "page.json").toPath(), new byte[1024]);
        File images = new File(app.getExternalCacheDir(), "images");
        assertTrue(images.mkdirs());
        Files.write(new File(images, "a.jpg").toPath(), new byte[2048]);
        page.call("QRCodeEvent", "getLocalCache", "", "size");
        assertEquals("\"3.0KB\"", page.await("size <- ", 0));

        page.call("QRCodeEvent", "clearLocalCache", "", "cleared2");
        assertEquals("\"true\"", page.await("cleared2 <- ", 0));
        // Clearing empties both directories, including the subfolder.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals(0, app.getExternalCacheDir().list().length);
        page.call("QRCodeEvent", "getLocalCache", "", "size1");
        assertEquals("\"0.0KB\"", page.await("size1 <- ", 0));
    }

    // ---- helpers ----

    private static void addBackCamera() {
        // Registers camera 0 with the shadow as back-facing, so the scanner has a camera to find
        // and open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Runs the scanner the page started, as the user does: the camera permission is granted, the
     * preview surface comes up, and the camera delivers a preview frame showing a QR code of text.
     */
    private CaptureActivity scan(Intent intent, String text) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The preview SurfaceView is the first child of the scanner's content view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates a surface, so each registered callback is told by hand. The
        // list is copied in case a callback changes the holder's list while the loop runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Reads the scanner's private camera field, which must be open and previewing before
        // frames are fed.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        assertNotNull("camera open", camera);
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame size follows the camera's preview size; an NV21 frame needs width*height*3/2
        // bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame holds no code, so the scanner must keep going past a frame it can't
        // read.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(camera).invokePreviewCallback(nv21(text, size.width, size.height));
        // Each round waits 20 ms, runs the main looper's pending work and, while the scanner is
        // still open, feeds it another frame. 250 rounds cap the wait at about 5 s.
        for (int i = 0; i < 250 && !capture.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (!capture.isFinishing()) {
                shadowOf(camera).invokePreviewCallback(nv21(text, size.width, size.height));
            }
        }
        assertTrue("scanner finished", capture.isFinishing());
        // A finished scanner must also have released the camera.
        assertTrue(shadowOf(camera).isReleased());
        return capture;
    }

    /** An NV21 camera frame: a QR code of text, black on white, in the middle of the frame. */
    static byte[] nv21(String text, int width, int height) throws Exception {
        // The code takes three quarters of the frame height: for a 640x480 preview that is 360,
        // centred at left 140 and top 60.
        int side = height * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // NV21 holds width*height luma bytes, then width*height/2 interleaved chroma bytes. Luma
        // 235 is white and 16 is black in video range, and chroma 128 leaves the frame grey.
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Only luma bytes are set, one for each dark pixel of the code.
                    frame[(top + y) * width + left + x] = 16;
                }
            }
        }
        return frame;
    }

    /** A poster as the page sends it: a PNG data URL. */
    static String base64Png(String text) {
        // A 200×200 QR bitmap; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = ZXingUtils.createQRImage(text, 200, 200);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps the base64 on one line, so it can sit inside a JSON string.
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** The text of the QR code in an image file, read back with ZXing. */
    static String decode(File file) throws Exception {
        // A file ImageIO can't read gives null here, and the next line then throws, failing the
        // test.
        BufferedImage image = ImageIO.read(file);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white, and QRCodeReader throws when it
        // finds no code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The file last announced to the gallery's media scanner. */
    private File lastScanned() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts are searched newest first, so the latest announced file wins.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.get(i).getAction())) {
                return new File(sent.get(i).getData().getPath());
            }
        }
        throw new AssertionError("nothing announced to the gallery");
    }

    private void assertScanned(File file) {
        assertEquals(file, lastScanned());
    }
}
