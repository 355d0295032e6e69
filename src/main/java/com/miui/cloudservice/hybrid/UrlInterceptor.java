/*
 * Contract for judging whether a URL is trusted and whether to intercept it.
 */
package com.miui.cloudservice.hybrid;

import android.content.Context;

public interface UrlInterceptor {
    boolean isTrustedUrl(String url);
    boolean shouldIntercept(Context context, String url);
}
