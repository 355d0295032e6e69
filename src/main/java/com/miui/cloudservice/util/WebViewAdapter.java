/*
 * Turns on whole-document WebView drawing only on Lollipop (API 21) and later, where the call
 * exists.
 */
package com.miui.cloudservice.util;

import android.os.Build;
import android.webkit.WebView;

public class WebViewAdapter {
    public static void enableSlowWholeDocumentDraw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }
}
