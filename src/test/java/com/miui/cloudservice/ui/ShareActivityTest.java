package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;

import java.time.Duration;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private Account account;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start();
        account = SignIn.as(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShareActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void theMembershipLinkOpensTheMembershipPageSignedIn() {
        String autoLogin = "https://i.mi.com/sts?ticket=t1&followup=https%3A%2F%2Fi.mi.com%2Fvip";
        AccountManager.get(app).setAuthToken(account, "weblogin:" + ShareActivity.getMemberShipUrl(app), autoLogin);

        ShareActivity page = open("brivator://cloudservice/membership?source=notification");
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = page.findViewById(R.id.webview);
        assertEquals(autoLogin, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPromotionLinkOpensOnlyTrustedPages() {
        ShareActivity page = open("brivator://cloudservice/promotion?source=push&a=lsu&u="
                + Uri.encode("https://i.mi.com/promotion/spring"));
        assertEquals("https://i.mi.com/promotion/spring", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        ShareActivity other = open("brivator://cloudservice/promotion?a=lsu&u=" + Uri.encode("https://evil.example/x"));
        assertEquals(null, shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingToWeChatOrWeiboWithoutTheirAppsTellsOrBindsTheAccount() throws Exception {
        ShareActivity page = open("brivator://cloudservice/membership");
        WebView webView = page.findViewById(R.id.webview);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "brivator://share?target=weixin&content=Hi&share_url=" + Uri.encode("https://i.mi.com/vip"));
        assertEquals(app.getString(R.string.share_weixin_not_installed), ShadowToast.getTextOfLatestToast());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "brivator://share?target=weibo&content=Hi");
        long deadline = System.currentTimeMillis() + 20000;
        Intent bind = null;
        while (bind == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            bind = shadowOf(page).getNextStartedActivity();
        }
        // no Weibo sign-in on this device: the account app's page binds Weibo first
        assertEquals("com.xiaomi.account.action.BIND_SNS", bind.getAction());
        assertEquals("sina", bind.getStringExtra("sns_type"));
    }
}
