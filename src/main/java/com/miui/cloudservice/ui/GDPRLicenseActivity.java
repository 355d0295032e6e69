/*
 * Shows the privacy policy in a WebView under an action bar titled with the privacy policy string.
 * JavaScript is turned on, and the page background matches the app's day and night color. The web
 * and chrome clients receive this activity, and the loading view is kept in a package-visible
 * field that the activity itself never reads.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.privacy.PrivacyPolicyStore;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.util.UiUtils;

import miuix.appcompat.app.ActionBar;

public class GDPRLicenseActivity extends StatAppCompatActivity {
    View loadingView;

    @Override
    public String getPageName() {
        return GDPRLicenseActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gdpr_license);
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.privacy_policy));
            // The action bar's expand state is set to 0.
            actionBar.setExpandState(0);
        }
        this.loadingView = findViewById(R.id.loading);
        WebView miuiWebView = findViewById(R.id.web_view);
        miuiWebView.getSettings().setJavaScriptEnabled(true);
        miuiWebView.setBackgroundColor(getColor(R.color.normal_background_color_DayNight));
        miuiWebView.setWebViewClient(new GdprWebViewClient(this));
        miuiWebView.setWebChromeClient(new GdprWebChromeClient(this));
        miuiWebView.loadUrl(PrivacyPolicyStore.getPolicyUrl());
        // Force-dark handling is applied to the WebView after loading has started.
        UiUtils.applyWebForceDark(this, miuiWebView);
    }
}
