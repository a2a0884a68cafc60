/*
 * Two jobs: turning text into a QR bitmap by copying ZXing's bit matrix pixel by pixel, and
 * writing a bitmap or encoded bytes to a new, uniquely named file under the pictures folder, after
 * which the media scanner is told of it. Both save methods share the same file-naming and scan
 * steps, and report failure by logging and returning null rather than throwing.
 */
package com.dranonex.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * QR code images and saving images into the gallery.
 */
public class ZXingUtils {

    private static final String TAG = "ZXingUtils";

    private ZXingUtils() {
    }

    /**
     * Encodes text as a black-on-white QR code bitmap, or returns null when it cannot be encoded.
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded; without the hint ZXing falls back
        // to its default character set.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // Empty content or a negative size raises IllegalArgumentException, caught below with
            // the encoding failures.
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            Log.e(TAG, "createQRImage failed", e);
            return null;
        }
        // The matrix can be larger than requested when the code needs more modules than fit, so
        // the bitmap size comes from the matrix, not from width and height.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major order: pixel (x, y) goes to y * w + x, so in a 200-wide matrix (3, 2)
                // lands at index 403.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Saves the bitmap as a PNG in the pictures folder and announces it to the media scanner.
     * Returns the file, or null when nothing could be saved.
     */
    public static File saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = newImageFile(context, ".png");
        try (OutputStream os = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException e) {
            Log.e(TAG, "saveImageToGallery failed", e);
            return null;
        }
        scanFile(context, file);
        return file;
    }

    /**
     * Saves encoded image bytes (PNG or JPEG) in the pictures folder and announces them to the
     * media scanner. Returns the file, or null when nothing could be saved.
     */
    public static File saveImageToGallery(Context context, byte[] data) {
        if (data == null) {
            return null;
        }
        // JPEG data starts with the bytes FF D8, so those select .jpg; anything else, including
        // data shorter than two bytes, is named .png without further checking; the & 0xff masks
        // undo Java's signed bytes.
        boolean jpeg = data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        File file = newImageFile(context, jpeg ? ".jpg" : ".png");
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
        } catch (IOException e) {
            Log.e(TAG, "saveImageToGallery failed", e);
            return null;
        }
        scanFile(context, file);
        return file;
    }

    private static File newImageFile(Context context, String suffix) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Falls back to the app's own pictures folder when the public one is missing and cannot be
        // created.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // Names are the current time in milliseconds, bumped by one until unused: if 1000.png
        // exists, 1001.png is tried next.
        long name = System.currentTimeMillis();
        while (new File(dir, name + suffix).exists()) {
            name++;
        }
        return new File(dir, name + suffix);
    }

    private static void scanFile(Context context, File file) {
        // The broadcast lets gallery apps list the new file; it carries a file URI built from the
        // path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
