/*
 * Helpers for sharing: rendering web views to JPEG files, supplying the app name and icon,
 * clearing or setting WebView cookies, and deleting a leftover snapshot from the cache
 * directories. makeWebViewSnapshot and saveSnapshot each draw into a new ARGB_8888 bitmap,
 * compress it as JPEG at quality 80 to the given path, and recycle their bitmaps. The first draws
 * through a hybrid-view helper at the measured width and the caller's height. The second uses the
 * view's own laid-out size.
 */
package com.miui.cloudservice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.miui.cloudservice.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import miui.content.res.IconCustomizer;
import miuix.hybrid.HybridView;

public class ShareUtils {
    public static void makeWebViewSnapshot(HybridView hybridView, int height, String path) {
        if (hybridView == null || TextUtils.isEmpty(path)) {
            Log.e("ShareUtils", "getWebViewSnapshot: Illegal argument and return.");
            return;
        }
        int measuredWidth = hybridView.getMeasuredWidth();
        // Skips drawing only when width and height are both zero.
        if (measuredWidth != 0 || height != 0) {
            FileOutputStream fileOutputStream = null;
            try {
                // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 5000 page needs about 21.6 MB,
                // and the scaled copy below needs as much again.
                Bitmap bitmap = Bitmap.createBitmap(measuredWidth, height, Bitmap.Config.ARGB_8888);
                miui.cloud.hybrid.HybridView.drawWebView(hybridView, new Canvas(bitmap));
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, measuredWidth, height, true);
                fileOutputStream = new FileOutputStream(path);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                scaledBitmap.recycle();
                bitmap.recycle();
                // On success the stream is flushed and closed here, inside the try, so a close
                // failure is logged rather than sent to the outer catches.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.e("ShareUtils", "Error close output stream ", e);
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e("ShareUtils", "Error on save file ", e);
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException closeException) {
                        Log.e("ShareUtils", "Error close output stream ", closeException);
                    }
                }
            } catch (Throwable t) {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (IOException e) {
                        Log.e("ShareUtils", "Error close output stream ", e);
                    }
                }
                throw t;
            }
        }
    }

    public static String getAppName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.app_name);
    }

    public static Bitmap getAppIcon(Context context) {
        if (context == null) {
            return null;
        }
        Bitmap rawIcon = IconCustomizer.getRawIcon("com.miui.cloudservice.png");
        if (rawIcon != null) {
            // Sized for 4 bytes per pixel, so a 192 by 192 icon needs 147456 bytes.
            ByteBuffer buffer = ByteBuffer.allocateDirect(rawIcon.getWidth() * rawIcon.getHeight() * 4);
            rawIcon.copyPixelsToBuffer(buffer);
            ((Buffer) buffer).flip();
            // Copying into a new bitmap of the same size and config gives the caller its own
            // pixels, separate from the raw icon's bitmap.
            Bitmap bitmap = Bitmap.createBitmap(rawIcon.getWidth(), rawIcon.getHeight(), rawIcon.getConfig());
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        }
        // Used when no raw icon is returned; it decodes the bundled drawable.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    }

    public static void removeAllCookie(Context context) {
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance ran
        // first, so this call must come before sync.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Sets one cookie for every page of the domain.
     */
    public static void setCookie(Context context, String domain, String name, String value) {
        // The cookie string carries no attributes, so name "uid" and value "42" set "uid=42" with
        // no expiry.
        CookieManager.getInstance().setCookie(domain, name + "=" + value);
    }

    /**
     * Draws the page as it is laid out and writes it to path as JPEG at quality 80.
     */
    public static void saveSnapshot(Context context, WebView webView, String path) {
        // Bitmap.createBitmap rejects a zero width or height, so an unlaid-out view is skipped
        // here.
        if (webView == null || TextUtils.isEmpty(path) || webView.getWidth() == 0 || webView.getHeight() == 0) {
            Log.e("ShareUtils", "saveSnapshot: nothing to draw");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        // try-with-resources closes the stream on every path, and the finally block recycles the
        // bitmap whether or not compress succeeded.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            Log.e("ShareUtils", "Error on save file ", e);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Deletes the page snapshots a share left in the caches.
     */
    public static void cleanUp(Context context) {
        for (File dir : new File[]{context.getExternalCacheDir(), context.getCacheDir()}) {
            if (dir != null) {
                // The delete result is ignored, so a missing file or a null cache directory is not
                // an error.
                new File(dir, "share_sanpshot.jpg").delete();
            }
        }
    }
}
