/*
 * Receives a parsed URI; UrlLoader implements it to react to a URL.
 */
package com.miui.cloudservice.hybrid;

import android.net.Uri;

interface UrlCallback {
    void onUrl(Uri uri);
}
