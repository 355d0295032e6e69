package com.miui.cloudservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.SignIn;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
        // The account returned by sign-in is kept so a test can store auth tokens for it.
        account = SignIn.as(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the share activity for a view intent of the given link, limited to this app's
     * package, and runs it through setup to the resumed state.
     */
    private ShareActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void theMembershipLinkOpensTheMembershipPageSignedIn() {
        String autoLogin = "https://i.mi.com/sts?ticket=t1&followup=https%3A%2F%2Fi.mi.com%2Fvip";
        // Stores an auto-login URL as the token whose type is weblogin: followed by the membership
        // URL. The page must then load exactly this stored URL, not the plain membership address.
        AccountManager.get(app).setAuthToken(account, "weblogin:" + ShareActivity.getMemberShipUrl(app), autoLogin);

        ShareActivity page = open("brivator://cloudservice/membership?source=notification");
        // Runs the work posted during setup before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = page.findViewById(R.id.webview);
        assertEquals(autoLogin, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPromotionLinkOpensOnlyTrustedPages() {
        // The target goes in the encoded u parameter alongside a=lsu. An i.mi.com page is loaded
        // exactly as given.
        ShareActivity page = open("brivator://cloudservice/promotion?source=push&a=lsu&u="
                + Uri.encode("https://i.mi.com/promotion/spring"));
        assertEquals("https://i.mi.com/promotion/spring", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // The same kind of link with another host loads nothing and shows the unknown-error toast.
        ShareActivity other = open("brivator://cloudservice/promotion?a=lsu&u=" + Uri.encode("https://evil.example/x"));
        assertEquals(null, shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingToWeChatOrWeiboWithoutTheirAppsTellsOrBindsTheAccount() throws Exception {
        ShareActivity page = open("brivator://cloudservice/membership");
        WebView webView = page.findViewById(R.id.webview);

        // Share requests are passed straight to the web view client, as if the page had navigated
        // to them. With no WeChat installed, a weixin share only shows the not-installed toast.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "brivator://share?target=weixin&content=Hi&share_url=" + Uri.encode("https://i.mi.com/vip"));
        assertEquals(app.getString(R.string.share_weixin_not_installed), ShadowToast.getTextOfLatestToast());

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "brivator://share?target=weibo&content=Hi");
        // The Weibo case starts its activity later. The loop runs 50 ms of looper time with 10 ms
        // real sleeps, for up to 20 seconds. If nothing starts, bind stays null and the assertion
        // below fails.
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

    /** Installs an app with one share activity; WeChat's carries the signature its SDK checks. */
    private void install(String pkg, int versionCode, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        // Passing null leaves signatures unset, which is how Weibo's package is installed.
        if (signature != null) {
            info.signatures = new Signature[]{new Signature(signature)};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        // The share activity is named after the package plus .ShareActivity. It gets a
        // default-category ACTION_SEND filter for text/plain, so a plain-text send to that package
        // resolves to it.
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void sharingGoesToTheInstalledWeChatAndWeiboAppsAndTheirAnswerReachesThePage() throws Exception {
        // Reads the SDK's private WX_APP_SIGNATURE by reflection, so the fake WeChat package
        // carries exactly the signature the SDK compares against.
        java.lang.reflect.Field wechatSignature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        wechatSignature.setAccessible(true);
        install("com.tencent.mm", 2000, (String) wechatSignature.get(null));
        install(WeiboShareSDK.WEIBO_PACKAGE, 10351, null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("brivator://cloudservice/membership")).setPackage(app.getPackageName());
        // The controller is kept, not just the activity, so Weibo's reply can be delivered later
        // through newIntent.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, link).setup();
        ShareActivity page = controller.get();
        WebView webView = page.findViewById(R.id.webview);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "brivator://share?target=weixin&content=Hi&share_url=" + Uri.encode("https://i.mi.com/vip"));
        // The WeChat share starts its activity synchronously in WeChat's package. The request is
        // rebuilt from the extras with the SDK's own fromBundle. It must target the timeline
        // scene, use content as the title and carry share_url as the web page.
        Intent toWeChat = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Hi", req.message.title);
        assertEquals("https://i.mi.com/vip", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // Weibo's share page gets the text and a snapshot of the loaded page once the SDK has found the app
        CountDownLatch weiboFound = new CountDownLatch(1);
        // An empty task run on AsyncTask's serial executor only counts down after every task
        // queued there before it has run. The wait is capped at 20 seconds, and a timeout fails
        // the test.
        AsyncTask.SERIAL_EXECUTOR.execute(weiboFound::countDown);
        assertTrue(weiboFound.await(20, TimeUnit.SECONDS));
        // Marks the page as finished loading before a share with share_snap=true, which must
        // produce non-empty image_data.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://i.mi.com/vip");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "brivator://share?target=weibo"
                + "&content=Hello&share_snap=true&followup=" + Uri.encode("https://i.mi.com/vip/thanks"));
        Intent toWeibo = shadowOf(page).getNextStartedActivity();
        assertEquals(WeiboShareSDK.WEIBO_PACKAGE, toWeibo.getPackage());
        assertEquals(Intent.ACTION_SEND, toWeibo.getAction());
        assertEquals("Hello", toWeibo.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(toWeibo.getByteArrayExtra("image_data").length > 0);

        // The reply carries response code 0 and the transaction id read from the sent intent,
        // matching the share the page started. The page must then toast success and load the
        // followup URL.
        controller.newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_RESP_CODE, 0)
                .putExtra(WeiboShareSDK.EXTRA_TRANSACTION, toWeibo.getStringExtra(WeiboShareSDK.EXTRA_TRANSACTION)));
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertEquals("https://i.mi.com/vip/thanks", shadowOf(webView).getLastLoadedUrl());
    }
}
