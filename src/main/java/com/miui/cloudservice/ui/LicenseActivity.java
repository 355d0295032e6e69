/*
 * Shows the user agreement in a WebView with JavaScript enabled. onCreate builds an online address
 * from the current language and country and loads it when a network is active; otherwise it loads
 * a bundled HTML asset for the full locale. Load failures go through showLoadError, which hides
 * the page and replaces managed dialog 0, a loading spinner, with dialog 1, an alert that names
 * the online address and uses its own ok and cancel listeners. The back key first steps through
 * the page history.
 */
package com.miui.cloudservice.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.util.UiUtils;

import java.util.Locale;

public class LicenseActivity extends StatAppCompatActivity {
    /**
     * Takes language then country, for example "zh" and "CN" giving lang=zh&region=CN; the
     * settings screen formats the same string.
     */
    public static String licenseUrlFormat = "https://cloud.example/useragreement?lang=%s&region=%s";
    WebView webView;

    private String onlineLicenseUrl;
    String assetLicenseUrl;

    private String title;

    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Available means an active network exists; onCreate then loads the online page.
        return connMgr != null && connMgr.getActiveNetworkInfo() != null;
    }

    private DialogInterface.OnCancelListener cancelListener = new LicenseCancelListener(this);

    private DialogInterface.OnClickListener okListener = new LicenseOkListener(this);

    final void showLoadError() {
        webView.setVisibility(View.GONE);
        // Discards the managed loading dialog, then shows the error alert.
        removeDialog(0);
        showDialog(1);
    }

    private android.webkit.WebViewClient webViewClient = new LicenseWebViewClient(this);

    @Override
    public void onBackPressed() {
        // Back walks the WebView history before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(getColor(R.color.normal_background_color_DayNight));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new LicenseWebChromeClient(this));
        // Dark-mode handling for the page is left to UiUtils.
        UiUtils.applyWebForceDark(this, webView);

        title = getString(R.string.user_agreement_title);
        Locale locale = getResources().getConfiguration().locale;
        // For example, language de and country DE fill the format's two slots in that order.
        onlineLicenseUrl = buildLicenseUrl(locale.getLanguage(), locale.getCountry());
        // locale.toString gives forms such as en_US, so the asset is read from a folder with that
        // name.
        assetLicenseUrl = buildAssetUrl(locale.toString());
        if (isNetworkAvailable()) {
            webView.loadUrl(onlineLicenseUrl);
        } else {
            if (TextUtils.isEmpty(assetLicenseUrl)) {
                showLoadError();
            } else {
                webView.loadUrl(assetLicenseUrl);
            }
        }

        miuix.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (null != actionBar) {
            actionBar.setTitle(title);
            actionBar.setExpandState(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 0 is the spinner and id 1 the error alert; any other id yields null.
        switch (id) {
            case 0: {
                final miuix.appcompat.app.ProgressDialog progressDialog = new miuix.appcompat.app.ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                break;
            }
            case 1: {
                miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(String.format(getString(R.string.license_host_unreachable), onlineLicenseUrl));
                builder.setTitle(title);
                builder.setPositiveButton(android.R.string.ok, okListener);
                builder.setOnCancelListener(cancelListener);
                dialog = builder.create();
                break;
            }
            default:
                break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super, together with the activity.
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String buildLicenseUrl(String language, String country) {
        // Logs the requested language and country before the address is formatted.
        Log.i("LicenseActivity", "request license:" + language + "_" + country);
        String formattedUrl = String.format(licenseUrlFormat, language, country);
        return formattedUrl;
    }

    private String buildAssetUrl(String locale) {
        String urlTemplate = "file:///android_asset/%s/brivator_license.html";
        return urlTemplate.isEmpty() ? null : String.format(urlTemplate, locale);
    }

    @Override
    public String getPageName() {
        return "LicenseActivity";
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }
}
