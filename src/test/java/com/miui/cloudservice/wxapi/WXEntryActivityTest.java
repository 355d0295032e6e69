package com.miui.cloudservice.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent pageIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", "https://portal.example/vip?_locale=en_US");
        return intent;
    }

    @Test
    public void opensTheWebPageItsCallerPasses() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("1001", "com.xiaomi"));
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, pageIntent()).setup().get();

        WebView page = findWebView(activity.getWindow().getDecorView());
        assertEquals("https://portal.example/vip?_locale=en_US", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void closesWhenNoAccountIsSignedIn() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, pageIntent()).setup().get();

        assertTrue(activity.isFinishing());
    }
}
