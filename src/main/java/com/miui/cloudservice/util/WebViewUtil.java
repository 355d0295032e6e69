/*
 * Turns on whole-document drawing for the process's WebViews on API 21 and above.
 */
package com.miui.cloudservice.util;

import android.os.Build;
import android.webkit.WebView;

public class WebViewUtil {
    public static void enableSlowDraw() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            WebView.enableSlowWholeDocumentDraw();
    }
}
