package com.miui.cloudservice.hybrid;

import android.content.Context;
import android.net.Uri;

/**
 * Tells a link of the web (http or https, with a host) from one of another kind.
 */
class UrlSafetyChecker {
    static boolean isSafe(Context context, Uri uri) {
        String scheme = uri.getScheme();
        return ("http".equals(scheme) || "https".equals(scheme)) && uri.getHost() != null;
    }
}
