/*
 * A web client for the SMS verification page that adds nothing to WebClientBase.
 */
package com.miui.cloudservice.keybox.ui.sms;

import android.content.Context;

import webclient.WebClientBase;
import webview.WebViewParams;

/**
 * The SMS verification page's web client.
 */
public class ClientImpl extends WebClientBase {
    /**
     * Passes the context and page parameters unchanged to WebClientBase.
     */
    public ClientImpl(Context context, WebViewParams webViewParams) {
        super(context, webViewParams);
    }
}
