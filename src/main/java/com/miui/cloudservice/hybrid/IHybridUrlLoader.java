/*
 * Single-method strategy that loads a page for a hybrid URI.
 */
package com.miui.cloudservice.hybrid;

import android.net.Uri;

interface IHybridUrlLoader {

    void loadUrl(Uri uri);
}
