package com.miui.cloudservice.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

    @Test
    public void opensTheWebPageItsCallerPasses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", "https://portal.example/vip?_locale=en_US");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        WebView page = findWebView(activity.getWindow().getDecorView());
        assertEquals("https://portal.example/vip?_locale=en_US", shadowOf(page).getLastLoadedUrl());
    }
}
