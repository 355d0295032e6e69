/*
 * Turns a string into a QR-code bitmap with ZXing. Each non-empty option string becomes an encode
 * hint, the text is encoded into a bit matrix of the requested size, and each module is mapped to
 * a foreground or background ARGB pixel before being copied into an ARGB_8888 bitmap. Returns null
 * for empty text, a non-positive size, or an encoding failure.
 */
package com.miui.cloudservice.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeGenerator {
    public static Bitmap createQrCode(String url, int width, int height) {
        // Uses UTF-8, error-correction level "H" and margin "2". The last two ints are the ARGB
        // colors for set and unset modules.
        return createQrCodeWithOptions(url, width, height, "UTF-8", "H", "2", -16777216, -1);
    }

    public static Bitmap createQrCodeWithOptions(String url, int width, int height, String characterSet, String errorCorrectionLevel, String margin, int foreground, int background) {
        // A width or height of zero is rejected here, as no bitmap can be created from it.
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
            // The pixels are row-major: pixel (x, y) sits at y*width + x, so in a 100-wide code
            // (3, 2) is at index 203. setPixels uses width as the stride to match.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[(y * width) + x] = foreground;
                    } else {
                        pixels[(y * width) + x] = background;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure is only printed, and the caller gets null just as for invalid
            // input.
            e.printStackTrace();
            return null;
        }
    }
}
