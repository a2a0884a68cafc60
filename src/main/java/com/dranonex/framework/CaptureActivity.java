/*
 * Runs a QR scanner screen: a SurfaceView hosts the back camera's preview, each preview frame goes
 * to one background thread for ZXing decoding, and the first decoded text ends the screen. The
 * camera opens only when the surface exists, the camera permission is granted and no result has
 * been delivered, so startCamera is called from onResume, from the permission result and from
 * surfaceCreated, and whichever call comes last opens it. The camera is released on pause, surface
 * loss, success and destroy, while the decoder thread is shut down only on destroy. The flags
 * decoding and done keep more than one frame from decoding at once and more than one result from
 * being delivered.
 */
package com.dranonex.framework;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dranonex.framework.eventbus.BaseEventMessage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Full-screen camera preview that decodes QR codes (and other ZXing formats) from the preview
 * frames. Started without extras (QRCodeEvent.toScan, which subscribes first), it posts the text
 * as a BaseEventMessage(2019), not sticky, so a page that subscribes later does not get it;
 * started with a "scanType" extra (toScanOnCurrentPage), it returns the text as RESULT_OK with the
 * extra "qr_scan_result". Either way it then finishes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_SCAN_TYPE = "scanType";
    public static final String EXTRA_RESULT = "qr_scan_result";
    public static final int MESSAGE_SCAN_RESULT = 2019;

    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_CAMERA = 1;

    /**
     * One worker thread, so at most one frame is decoded at a time and reader is never used by two
     * threads at once.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    private Camera camera;
    /**
     * Preview size read after the parameters are set; onPreviewFrame copies it before queuing, so
     * the decoder gets the size for the frame it was handed.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Set on the UI thread when a frame is queued and cleared on the decoder thread, hence
     * volatile; frames arriving while it is true are dropped.
     */
    private volatile boolean decoding;
    /**
     * Becomes true on the first result and stays true, blocking further frames, camera restarts
     * and duplicate results; it is read and written on the UI thread.
     */
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before API 23 permissions are granted at install, so only newer systems ask at run time;
        // the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a refusal and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Releasing here frees the camera while the screen is hidden; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        // shutdownNow discards queued frames, and the executor cannot be reused, so this instance
        // cannot decode again afterwards.
        decoder.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing holder keeps startCamera from opening the camera without a surface to draw on.
        this.holder = null;
        releaseCamera();
    }

    /** Opens the back camera once the surface exists and the activity is in front. */
    private void startCamera() {
        // Any of the three callers may arrive first, so repeated calls return early: while the
        // camera is already open, the surface is missing, a result was delivered or the screen is
        // closing.
        if (camera != null || holder == null || done || isFinishing()) {
            return;
        }
        // Checked again because surfaceCreated can call in before the user has answered the
        // permission request.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // Stops at the first back-facing camera; info keeps that camera's data because the loop
        // ends right after it is filled, and displayOrientation relies on that.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            Log.e(TAG, "no back camera");
            finish();
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation(info));
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only where the camera lists it, since setParameters can
            // throw for an unsupported mode.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
                    .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Parameters are read again so the size is the one the camera uses after any change
            // above.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewDisplay(holder);
            // Preview callbacks deliver NV21 data by default, the layout decode reads.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot start camera", e);
            releaseCamera();
            finish();
        }
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int degrees;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // For a back sensor mounted at 90 degrees: an upright display (0) gives (90 - 0 + 360) %
        // 360 = 90, and a display turned 270 gives (90 - 270 + 360) % 360 = 180; adding 360 keeps
        // the result non-negative.
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping so no frame arrives for a camera that is
            // being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Hands the NV21 frame to the decoder thread unless it is still busy with an earlier one. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames are dropped, not queued, while a decode runs, so the executor's queue never grows
        // faster than decoding keeps up.
        if (decoding || done || data == null) {
            return;
        }
        // Width and height are copied on the UI thread so the worker does not read fields that a
        // camera restart may change.
        final int width = previewWidth;
        final int height = previewHeight;
        decoding = true;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                // Cleared before posting, so the next frame can be decoded while a result is still
                // on its way to the UI thread; done then discards any second hit.
                decoding = false;
                if (text != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onScanned(text);
                        }
                    });
                }
            }
        });
    }

    private String decode(byte[] data, int width, int height) {
        // The whole frame is the crop area, unmirrored; only the luminance plane is read, the
        // first width * height bytes of NV21, e.g. 640 * 480 = 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset clears the reader's state between frames, after success and failure alike.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        // A second decoded frame may be posted before done is set; this check makes the first
        // result the only one delivered.
        if (done) {
            return;
        }
        done = true;
        releaseCamera();
        // The scanType extra only selects the reply channel; its value is not read.
        if (getIntent().hasExtra(EXTRA_SCAN_TYPE)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        } else {
            EventBus.getDefault().post(new BaseEventMessage(MESSAGE_SCAN_RESULT, text));
        }
        finish();
    }
}
