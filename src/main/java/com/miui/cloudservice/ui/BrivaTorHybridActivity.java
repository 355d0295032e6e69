package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.theme.HybridThemeActivity;

import miuix.hybrid.HybridView;

/**
 * The cloud service's web page screen: shows the page whose URL its caller passes in the extra
 * "com.miui.sdk.hybrid.extra.URL".
 */
public class BrivaTorHybridActivity extends HybridThemeActivity {
    protected HybridView hybridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hybridView = new HybridView(this);
        setContentView(hybridView);
        String url = getIntent().getStringExtra("com.miui.sdk.hybrid.extra.URL");
        if (!TextUtils.isEmpty(url)) {
            hybridView.loadUrl(url);
        }
    }
}
