package com.miui.cloudservice.ui;

import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.hybrid.CommonWebAppInterface;
import com.miui.cloudservice.hybrid.UrlWhitelistHandler;

/**
 * The cloud service's web page screen: shows the page whose URL its caller passes in the extra
 * "com.miui.sdk.hybrid.extra.URL" and gives the page the cloud service's script interface
 * (CommonWebAppInterface, as "BrivaTorJavaScriptInterface"), which hears the results of the
 * screens it starts.
 */
public class BrivaTorHybridActivity extends BaseHybridActivity {
    protected CommonWebAppInterface webAppInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (webView == null) {
            return;
        }
        webAppInterface = new CommonWebAppInterface(this, account, hybridView, new UrlWhitelistHandler());
        webView.addJavascriptInterface(webAppInterface, "BrivaTorJavaScriptInterface");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webAppInterface != null) {
            webAppInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (webAppInterface != null) {
            webAppInterface.destroy();
        }
        super.onDestroy();
    }
}
