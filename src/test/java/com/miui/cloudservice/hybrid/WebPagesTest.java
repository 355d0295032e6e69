/*
 * Checks the hybrid web pages. Each activity hosts a WebView, and the tests read its last loaded
 * URL and its registered JavaScript bridge through Robolectric's ShadowWebView, calling bridge
 * methods directly as page script would. Every test runs against a newly started local cloud
 * server signed in as user 1001, which is stopped afterwards. Answers that need the server arrive
 * later as javascript: URLs loaded into the WebView, and awaitCallback polls for them. The cookie
 * test swaps in a shadow account manager that issues tokens from the same server.
 */
package com.miui.cloudservice.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.miui.cloudservice.SignIn;
import com.miui.cloudservice.ui.ShareActivity;
import com.miui.cloudservice.ui.WebAPPInterface;
import com.miui.cloudservice.ui.sharesdk.SharingInfoActivity;
import com.miui.cloudservice.wxapi.WXEntryActivity;

import java.time.Duration;

import localserver.CloudServer;

import miui.accounts.ExtraAccountManager;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // Sign-in takes the running server, so the server must start first. tearDown stops it so
        // its state does not reach the next test.
        server = CloudServer.start();
        SignIn.as(server, "1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aWebPageLoadsItsUrlAndItsScriptGetsTheAppsAnswers() {
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtra("com.miui.sdk.hybrid.extra.URL", "https://portal.example/vip?_locale=en_US");
        // setup() runs the activity through resume, so the page has already loaded its URL by the
        // time the shadow is read.
        WXEntryActivity page = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf(findWebView(page));

        assertEquals("https://portal.example/vip?_locale=en_US", webView.getLastLoadedUrl());
        // Every page here registers its bridge under the same interface name.
        CommonWebAppInterface script = (CommonWebAppInterface) webView.getJavascriptInterface("BrivaTorJavaScriptInterface");
        assertEquals("1001", script.getUUID());
        assertEquals("en", script.getLocale());
        assertTrue(script.isPackageInstalled(app.getPackageName()));
        assertFalse(script.isPackageInstalled("com.example.absent"));

        // the page opens the sharing page of a share; closing it calls the page back
        script.startSharingInfoPage("sharelocation", "1001", "location", new int[]{1}, "ext", false, "1002",
                app.getPackageName());
        // Idling runs anything the bridge posted to the main looper, so the sharing page has been
        // started before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // The sharing page is started for a result from the web page's activity, which is why the
        // result can be routed back below.
        Intent opened = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SharingInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1002", opened.getStringExtra("share_user_id"));
        // Handing RESULT_OK back to the activity makes it load the sharing-info JavaScript
        // callback, which tells the page that the sharing page closed.
        shadowOf(page).receiveResult(opened, android.app.Activity.RESULT_OK, null);
        assertEquals("javascript:window.BRIVATOR_VIEW_SHARING_INFO_CALLBACK()", webView.getLastLoadedUrl());
    }

    /**
     * Starts from the window's decor view because the WebView may sit at any depth in the layout.
     */
    static WebView findWebView(android.app.Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the subtree has
     * none. Callers pass the result straight to shadowOf.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAutoRenewPageOpensAsADialogAndThePaymentSideAnswersUnpaid() {
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // launch starts the dialog activity from the caller, so the test takes the intent it
        // started and builds the page from that.
        SignDeductDialogHybridActivity.launch(caller, "storage", 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SignDeductDialogHybridActivity page = Robolectric.buildActivity(SignDeductDialogHybridActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf(findWebView(page));

        Uri loaded = Uri.parse(webView.getLastLoadedUrl());
        // Only the path and the source parameter are checked, so the host and any other query
        // parameters are free to vary.
        assertEquals("/vip/autorenew", loaded.getPath());
        assertEquals("storage", loaded.getQueryParameter("source"));
        CommonWebAppInterface script = (CommonWebAppInterface) webView.getJavascriptInterface("BrivaTorJavaScriptInterface");
        // For the channel name given, both the sign-deduct check and the channel-pay check answer
        // false.
        assertFalse(script.supportSignDeduct("WXPAY"));
        assertFalse(script.supportChannelPayV2("WXPAY"));
    }

    @Test
    @Config(shadows = WebSignInShadow.class)
    public void hybridCookiesNeedTheCloudManagerPermissionAndSignTheWebPagesIn() {
        Uri provider = Uri.parse("content://com.miui.cloudservice.hybrid");
        // Registers the token provider under its authority so that resolver calls reach it.
        Robolectric.setupContentProvider(HybridTokenProvider.class, "com.miui.cloudservice.hybrid");
        try {
            // Before the permission is granted this call must throw SecurityException. Reaching
            // fail means the check did not run.
            app.getContentResolver().call(provider, "invalidate_cache_and_set_hybrid_cookies_for_account_login", null, null);
            fail("a caller without the permission was served");
        } catch (SecurityException expected) {
        }

        // a stale web token is dropped and the account app signs the pages in anew
        WebSignInShadow.server = server;
        Account account = ExtraAccountManager.getXiaomiAccount(app);
        // Tokens are comma-joined with the service token first, as the split below reads them.
        // Seeding a stale one shows whether the call dropped it and fetched a new one.
        AccountManager.get(app).setAuthToken(account, "i.mi.com", "stale,key");
        // This grant is what lets the second call through, after the first one was refused.
        shadowOf(app).grantPermissions("com.xiaomi.permission.CLOUD_MANAGER");
        Bundle result = app.getContentResolver().call(provider,
                "invalidate_cache_and_set_hybrid_cookies_for_account_login", null, null);
        assertTrue(result.getBoolean("invalidate_cache_and_set_hybrid_cookies_for_account_login_result"));
        // After the call the stored token is the one the shadow issued from the server, so its
        // first part differs from the seeded value.
        String serviceToken = AccountManager.get(app).peekAuthToken(account, "i.mi.com").split(",")[0];
        assertFalse("stale".equals(serviceToken));
        CookieManager cookies = CookieManager.getInstance();
        // the service token goes to i.mi.com's pages only, the user id to the parent domain
        assertTrue(cookies.getCookie(".i.mi.com").contains("serviceToken=" + serviceToken));
        // The user id must appear only under the parent domain, never under the service's own
        // cookie domain.
        assertFalse(cookies.getCookie(".i.mi.com").contains("userId"));
        assertTrue(cookies.getCookie(".mi.com").contains("userId=1001"));
    }

    @Test
    public void theMembershipPagesBridgeAnswersWithTheAccountAndTheSharesOnTheServer() throws Exception {
        // Seeds a permission and an invitation from user 1002 to user 1001 straight into the
        // server store, so the bridge calls below find them without any invite flow.
        server.store.put(null, "share/sharelocation/permission/1", "See my location");
        server.store.put(null, "share/sharelocation/invitation/inv1", new JSONObject().put("invitationId", "inv1")
                .put("inviterId", "1002").put("inviteeId", "1001").put("channel", "search")
                .put("resource", "1002/location").put("indexList", "1").put("link", server.url() + "/share/invitation/inv1")
                .put("time", System.currentTimeMillis()).toString());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("brivator://cloudservice/membership")).setPackage(app.getPackageName());
        ShareActivity page = Robolectric.buildActivity(ShareActivity.class, link).setup().get();
        ShadowWebView webView = shadowOf(findWebView(page));
        WebAPPInterface script = (WebAPPInterface) webView.getJavascriptInterface("BrivaTorJavaScriptInterface");
        assertEquals("1001", script.getUUID());
        assertEquals("en", script.getLocale());

        script.getSDKReceivedInvitationList("sharelocation", "", 10);
        // The reply comes back later as a callback URL. The test waits for its prefix, where true
        // marks success, and then checks that the invitation and inviter appear in it.
        String received = awaitCallback(webView, "javascript:window.SHARE_SDK_GET_RECEIVED_INVITATION_CALLBACK(true, ");
        assertTrue(received, received.contains("inv1") && received.contains("1002"));

        script.acceptShareInvitation("sharelocation", "inv1", "1002");
        awaitCallback(webView, "javascript:window.SHARE_SDK_ACCEPT_INVITATION_CALLBACK(true, ");
        // Accepting writes a sharing record keyed by the inviter's resource with the invitee as
        // the last path segment, valued "1".
        assertEquals("1", server.store.get(null, "share/sharelocation/sharing/1002/location/1002/1001"));
    }

    /**
     * Polls for up to twenty seconds, advancing the main looper 50 ms per round so posted
     * callbacks run, and returns the first loaded URL that starts with the prefix. On timeout the
     * error names the last URL that was actually loaded.
     */
    private static String awaitCallback(ShadowWebView webView, String prefix) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String url = webView.getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " but " + webView.getLastLoadedUrl());
    }
}
