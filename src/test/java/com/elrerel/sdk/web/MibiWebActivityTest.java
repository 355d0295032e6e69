package com.elrerel.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.elrerel.sdk.account.AccountProviderHolder;
import com.miui.cloudservice.provider.PayResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MibiWebActivityTest {

    @Test
    public void aWebLoginRequestLoadsTheAccountsSignInUrl() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "weblogin:sid=payment", "https://account.example/sts?ticket=1");
        AccountProviderHolder.put(new PayResultCallback(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent().putExtra("url", "https://pay.example/page");
        MibiWebActivity activity = Robolectric.buildActivity(MibiWebActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // The WebView reports the first page, then the page asks to sign in.
        client.onPageStarted(activity.webView, "https://pay.example/page", null);
        client.onPageFinished(activity.webView, "https://pay.example/page");
        client.onReceivedLoginRequest(activity.webView, "com.xiaomi", null, "sid=payment");
        ShadowLooper.idleMainLooper();

        assertEquals("https://account.example/sts?ticket=1", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(MibiWebActivity.State.LOGIN_ING, activity.state);
    }
}
