/*
 * Tests MibiWebActivity's web clients under Robolectric by calling their callbacks directly, as
 * the WebView would. In the first test the account has a stored weblogin token, so a login request
 * loads that token as a URL and the activity enters LOGIN_ING. The progress view then hides 500 ms
 * after the redirected page finishes. The second test checks that a page alert becomes a dialog
 * whose positive button confirms the JsResult, and that a close-window request finishes the
 * activity.
 */
package com.elrerel.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.elrerel.sdk.account.AccountProviderHolder;
import com.miui.cloudservice.provider.PayResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MibiWebActivityTest {

    @Test
    public void aWebLoginRequestLoadsTheAccountsSignInUrl() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(accounts).addAccount(account);
        // The token type is "weblogin:" plus the page's args, so this token answers the request
        // below, whose args are sid=payment.
        accounts.setAuthToken(account, "weblogin:sid=payment", "https://account.example/sts?ticket=1");
        // Registered before the activity is built, so it is in place when the activity is created.
        AccountProviderHolder.put(new PayResultCallback(RuntimeEnvironment.getApplication()));
        Intent intent = new Intent().putExtra("url", "https://pay.example/page");
        MibiWebActivity activity = Robolectric.buildActivity(MibiWebActivity.class, intent).setup().get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();

        // The WebView reports the first page, then the page asks to sign in.
        client.onPageStarted(activity.webView, "https://pay.example/page", null);
        client.onPageFinished(activity.webView, "https://pay.example/page");
        client.onReceivedLoginRequest(activity.webView, "com.xiaomi", null, "sid=payment");
        // The token comes back through an AccountManager callback posted to the main looper, so
        // the looper must be idled before the loaded URL is checked.
        ShadowLooper.idleMainLooper();

        assertEquals("https://account.example/sts?ticket=1", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(MibiWebActivity.State.LOGIN_ING, activity.state);

        // The sign-in page loads and redirects back: half a second later the progress goes.
        View progress = ((ViewGroup) activity.webView.getParent()).getChildAt(1);
        // The progress view is the second child of the web view's parent; it still shows right
        // after the page finishes and hides only once the 500 ms delay has run on the main looper.
        client.onPageStarted(activity.webView, "https://account.example/sts?ticket=1", null);
        client.onPageFinished(activity.webView, "https://pay.example/page");
        assertEquals(View.VISIBLE, progress.getVisibility());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void thePagesAlertIsAnsweredByTheUserAndClosingThePageEndsTheScreen() {
        MibiWebActivity activity = Robolectric.buildActivity(MibiWebActivity.class,
                new Intent().putExtra("url", "https://pay.example/page")).setup().get();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        // Collects what the page gets back; true means confirmed.
        JsResult.ResultReceiver page = result -> answers.add(result.getResult());

        assertTrue(chrome.onJsAlert(activity.webView, "https://pay.example/page", "Order unpaid", new JsResult(page)));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Order unpaid", shadowOf(alert).getMessage());
        // Clicking the positive button confirms the JsResult; idling lets any work the click
        // posted finish before the answer is checked.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true), answers);

        // A close-window request from the page ends the activity.
        chrome.onCloseWindow(activity.webView);
        assertTrue(activity.isFinishing());
    }
}
