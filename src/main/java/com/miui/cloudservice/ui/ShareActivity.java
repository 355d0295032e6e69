/*
 * Shows a web page for the signed-in account in a WebView and turns the page's share requests into
 * calls to other apps. A launch intent carries either a URL plus share texts as extras, or a
 * deep-link URI; handleLaunchIntent and handleUri pick what to load, and loadMemberPage loads it
 * directly or, in SSO mode, first asks AccountManager through updateSSOUrl for a sign-in URL. The
 * page asks for a share by navigating to a brivator:share link, which the WebViewClient
 * intercepts; it stores the text, share URL and followup URL in fields and routes the share to the
 * weibo, weixin, miliao or qzone helper. Weibo and weixin results come back through onNewIntent
 * into onResponse and onResp, which call a JavaScript hook on the page and then load the stored
 * followup URL. showLoadingState, hideLoadingState and showError switch the screen between its
 * loading, page and error states.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.ShareUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.snslib.ShareCallback;
import com.xiaomi.snslib.ShareToSNS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.app.Activity;
import miui.os.Build;

import sdk.SdkInitializer;

/**
 * Implements the weibo response handler and the weixin event handler so that share results arrive
 * in onResponse, onReq and onResp, and implements OnClickListener only for the retry button.
 */
public class ShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response, IWXAPIEventHandler {
    /**
     * Passed to the miliao SDK as the package of the sharing app.
     */
    public static final String PACKAGE_NAME = "com.miui.cloudservice";

    /**
     * Package whose ACTION_SEND activity findShareActivityName looks up when the miliao SDK path
     * is not available.
     */
    public static final String PKG_MILIAO = "com.xiaomi.channel";
    public static final String CLS_MILIAO = "com.xiaomi.channel.control.SystemShareActivity";
    public static final String PKG_WEIXIN = "com.tencent.mm";
    public static final String PKG_WEIBO = "com.sina.weibo";
    /**
     * Evaluated once when the class loads. If the file exists, getMemberShipUrl returns the daily
     * URL unless the preview flag wins first.
     */
    public static final boolean USE_MEMBER_DAILY = new File("/data/system/brivator_member_daily").exists();

    /**
     * Intent extra keys read by handleLaunchIntent. The static intent builders below also write
     * EXTRA_URL and EXTRA_IS_SSO_URL.
     */
    public static final String EXTRA_MESSAGE_ID = "extra_message_id";
    public static final String EXTRA_FROM_PUSH_NOTIFICATION = "extra_from_push_notification";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_URL_SHARE = "extra_url_share";
    public static final String EXTRA_MILIAO = "extra_miliao";
    public static final String EXTRA_WEIBO = "extra_weibo";
    public static final String EXTRA_WEIXIN = "extra_weixin";
    public static final String EXTRA_QZONE = "extra_qzone";
    /**
     * When true, the URL is not loaded as is but handed to updateSSOUrl, and the page shown is the
     * URL that the account manager returns.
     */
    public static final String EXTRA_IS_SSO_URL = "extra_is_sso_url";

    private static final String TAG = ShareActivity.class.getSimpleName();

    /**
     * Static, so every instance of the activity shares this one lock. It guards errorOccurred
     * across the page-start, page-finish and error callbacks.
     */
    private static final Object pageStateLock = new Object();

    /**
     * Hosts are compared by exact, case-sensitive string equality. A host with any other
     * subdomain, such as "shop.mi.com", is not accepted. isAllowedUrl and the promotion branch of
     * handleUri both check this list.
     */
    private static final String[] trustedHosts = {
            "i.mi.com",
            "i.xiaomi.com",
            "daily.i.mi.com",
            "us.i.mi.com",
            "us.daily.i.mi.com",
            "micloudweb.preview.n.xiaomi.com",
            "www.mi.com",
            "www.xiaomi.com",
            "www.miui.com",
            "www.miliao.com",
            "www.duokan.com",
            "game.xiaomi.com",
            "account.xiaomi.com"
    };

    private Button retryButton;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private WebView webView;
    private WebAPPInterface jsInterface;
    /**
     * Set only when a brivator:share link arrives and a cache directory exists. While it is null,
     * the miliao and qzone helpers attach no image and weibo gets no snapshot.
     */
    private String snapshotPath;
    /**
     * onReceivedError sets it, onPageStarted clears it, and onPageFinished reads it, so that a
     * failed load keeps the error views instead of revealing the WebView.
     */
    private boolean errorOccurred;
    private ImageView noNetworkIcon;
    private ImageView errorIcon;

    /**
     * Volatile because the background thread in initWeiboApi writes these two fields and the main
     * thread reads them. weiboAppAvailable stays false until that task has finished, so early
     * weibo shares take the shareToWeiboSns path.
     */
    private volatile boolean weiboAppAvailable;
    private volatile IWeiboShareAPI weiboApi;
    /**
     * Created synchronously in initViews, so it is set once onCreate has found an account.
     */
    private IWXAPI weixinApi;

    /**
     * The page to show. An empty value makes loadMemberPage use getMemberShipUrl and switch to SSO
     * mode.
     */
    private String mUrl;
    /**
     * Link for the weixin webpage object and the miliao message. It comes from EXTRA_URL_SHARE or
     * from the share_url query parameter of a share link.
     */
    private String shareUrl;
    private String miliaoText;
    private String weiboText;
    private String weixinText;
    private String qzoneText;
    /**
     * Reported as clicked once by loadMemberPage and then cleared.
     */
    private String pushMessageId;
    /**
     * Account captured at creation and handed to WebAPPInterface. updateSSOUrl looks the account
     * up again instead of using this field.
     */
    Account mAccount;

    /**
     * Loaded after a successful weibo or weixin share. Empty means the WebView stays on the
     * current page.
     */
    private String followupUrl;
    /**
     * Chooses between loading mUrl directly and fetching a sign-in URL for it through
     * updateSSOUrl.
     */
    private boolean ssoUrlMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = ExtraAccountManager.getXiaomiAccount(this);
        // With no signed-in account the activity closes before any layout or SDK setup, so the
        // views and share APIs stay null.
        if (mAccount == null) {
            this.finish();
        } else {
            SdkInitializer.init(getApplicationContext());
            setContentView(R.layout.brivator_push_webview);
            // A non-null saved state means the activity is being re-created. In that case
            // initWeiboApi also passes the launch intent to the weibo SDK, so a share response
            // carried by that intent is processed.
            initViews(savedInstanceState != null);
            // Must follow initViews, because both handling paths use webView, the progress bar and
            // the error views.
            handleLaunchIntent();
        }
    }

    @Override
    protected void onDestroy() {
        // Released and nulled before the activity is torn down, so a later call on this activity
        // cannot reach the old interface.
        if (jsInterface != null) {
            jsInterface.releaseResource();
            jsInterface = null;
        }
        ShareUtils.cleanUp(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the activity closes only when the page has nowhere
        // to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // close when no Xiaomi account is signed in any more
        if (ExtraAccountManager.getXiaomiAccount(this) == null) {
            finish();
        }
    }

    /**
     * The first matching flag wins, checked in the order alpha, dev, stable, else "unknown", and
     * tablets get "_pad" appended. For example, a stable tablet build gives "stable_pad v1.1".
     */
    private String buildVersionTag() {
        String buildType = "unknown";
        if (Build.IS_ALPHA_BUILD) {
            buildType = "alpha";
        } else if (Build.IS_DEVELOPMENT_VERSION) {
            buildType = "dev";
        } else if (Build.IS_STABLE_VERSION) {
            buildType = "stable";
        }
        if (Build.IS_TABLET) {
            buildType += "_pad";
        }
        return buildType + " v1.1";
    }

    /**
     * recovery is true when the activity is re-created from saved state and is forwarded only to
     * initWeiboApi.
     */
    protected void initViews(boolean recovery) {
        errorIcon = (ImageView) findViewById(R.id.iv_error_info);
        noNetworkIcon = (ImageView) findViewById(R.id.iv_error_no_net);
        errorTextView = (TextView) findViewById(R.id.tv_error_info);
        retryButton = (Button) findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);

        webView = ((WebView) findViewById(R.id.webview));
        progressBar = ((ProgressBar) findViewById(R.id.loading));
        WebSettings settings = webView.getSettings();

        // Remote debugging of page content is turned on for every build that is not stable.
        WebView.setWebContentsDebuggingEnabled(!Build.IS_STABLE_VERSION);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Appends a marker to the WebView's default agent. On a dev phone build the result is the
        // default string followed by " BrivaTor MIUI_dev v1.1".
        webView.getSettings().setUserAgentString(String.format("%s BrivaTor MIUI_%s", settings.getUserAgentString(), buildVersionTag()));
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the URL itself. brivator: links and
            // any URL containing newwindow=true are always consumed, and every other URL gets the
            // default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v(TAG, "shouldOverrideUrlLoading: " + url);
                boolean result;

                if (url.startsWith("brivator:")) {
                    Uri uri = Uri.parse(url);
                    if (uri.getAuthority().equalsIgnoreCase("share")) {
                        // The external cache is preferred and internal cache is the fallback.
                        // Because the file name is fixed, each share overwrites the previous
                        // snapshot.
                        File cacheDir = getExternalCacheDir();
                        if (cacheDir == null) {
                            cacheDir = getCacheDir();
                        }
                        if (cacheDir != null) {
                            snapshotPath = cacheDir.getPath() + File.separator + "share_sanpshot.jpg";
                        }
                        Log.v(TAG, "snapshotPath=" + snapshotPath);

                        String target = uri.getQueryParameter("target");
                        if (target.equalsIgnoreCase("weibo")) {
                            String text = uri.getQueryParameter("content");
                            weiboText = TextUtils.isEmpty(text) ? "" : text;
                            // parseBoolean yields true only for "true" in any letter case, so a
                            // missing or other value means no snapshot.
                            boolean shouldSnap = Boolean.parseBoolean(uri.getQueryParameter("share_snap"));
                            Log.v(TAG, "share shouldSnap=" + shouldSnap);
                            // The snapshot is written before shareToWeibo, so the file exists when
                            // the multi-message path decodes it.
                            if (shouldSnap) {
                                ShareUtils.saveSnapshot(ShareActivity.this, webView, snapshotPath);
                            }
                            //use follow up
                            String url_follow = uri.getQueryParameter("followup");
                            followupUrl = TextUtils.isEmpty(url_follow) ? "" : url_follow;
                            // extraText is null, so joinShareText returns the content unchanged.
                            shareToWeibo(weiboText, null, shouldSnap);
                        } else if (target.equalsIgnoreCase("weixin")) {
                            String text = uri.getQueryParameter("content");
                            weixinText = TextUtils.isEmpty(text) ? "" : text;
                            String url_share = uri.getQueryParameter("share_url");
                            // A missing share_url becomes "", which is then used as the weixin
                            // webpage link.
                            shareUrl = TextUtils.isEmpty(url_share) ? "" : url_share;
                            Log.v(TAG, "weixin shareUrl=" + url_share);
                            String url_follow = uri.getQueryParameter("followup");
                            followupUrl = TextUtils.isEmpty(url_follow) ? "" : url_follow;
                            shareToWeixin(ShareActivity.this);
                        } else if (target.equalsIgnoreCase("miliao")) {
                            String text = uri.getQueryParameter("content");
                            miliaoText = TextUtils.isEmpty(text) ? "" : text;
                            String url_share = uri.getQueryParameter("share_url");
                            shareUrl = TextUtils.isEmpty(url_share) ? "" : url_share;
                            Log.v(TAG, "miliao shareUrl=" + url_share);
                            String url_follow = uri.getQueryParameter("followup");
                            followupUrl = TextUtils.isEmpty(url_follow) ? "" : url_follow;
                            // The miliao helper may take a fresh snapshot itself when its old
                            // intent path is used.
                            shareToMiliao(ShareActivity.this, webView);

                        } else if (target.equalsIgnoreCase("qzone")) {
                            // This branch reads no query parameters, so qzoneText keeps whatever
                            // handleLaunchIntent stored, which may be null.
                            shareToQzone(ShareActivity.this, webView);
                        }

                    }
                    result = true;
                } else if (url.indexOf("newwindow=true") != -1) {
                    openInBrowser(url);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every navigation hides the WebView and the error views and shows the progress
                // bar until the page finishes.
                showLoadingState();

                // Clears the flag so that an error from an earlier page cannot keep this page
                // hidden.
                synchronized (pageStateLock) {
                    errorOccurred = false;
                }
            }

            public void onPageFinished(WebView view, String url) {
                boolean shouldHidePageLoading;

                // onPageFinished also fires after a failed load. Checking the flag under the lock
                // leaves the error views in place in that case.
                synchronized (pageStateLock) {
                    shouldHidePageLoading = !errorOccurred;
                }

                if (shouldHidePageLoading) {
                    hideLoadingState();
                }
            }

            public void onReceivedError(WebView view, int statusCode, String description, String failingUrl) {
                synchronized (pageStateLock) {
                    // The flag is set before showError, so the onPageFinished that follows the
                    // failure does not reveal the WebView.
                    errorOccurred = true;
                }
                showError(statusCode, description, failingUrl);
            }
        });
        // The page's JavaScript can reach this object as BrivaTorJavaScriptInterface. It is built
        // with the account and the WebView and is released in onDestroy.
        jsInterface = new WebAPPInterface(this, mAccount, webView);
        webView.addJavascriptInterface(jsInterface, "BrivaTorJavaScriptInterface");
        // The locale's string form, for example "zh_CN", is sent to the .i.mi.com domain as the
        // miui_locale cookie.
        ShareUtils.setCookie(this, ".i.mi.com", "miui_locale", getResources().getConfiguration().locale.toString());

        // Weixin setup handles the launch intent right away, while weibo setup runs in the
        // background and handles the intent later, and only on re-creation.
        initWeixinApi();
        initWeiboApi(recovery);
    }

    private void showError(int statusCode, String description, String failingUrl) {
        // The progress bar goes INVISIBLE rather than GONE, and the WebView's visibility is left
        // as it is.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        // Only ERROR_HOST_LOOKUP shows the no-network icon. That code and 500 offer the retry
        // button; 401, 403 and every other code show the error icon without retry.
        switch (statusCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
                noNetworkIcon.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.error_network);
                errorTextView.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                break;
            case 401:
            case 403:
                noNetworkIcon.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                errorTextView.setText(R.string.brivator_member_webload_fail_toast_4xx);
                errorTextView.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                break;
            case 500:
                noNetworkIcon.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                errorTextView.setText(R.string.brivator_member_webload_fail_toast_5xx);
                errorTextView.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                break;
            default:
                noNetworkIcon.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                errorTextView.setText(R.string.brivator_member_webload_fail_error_message);
                errorTextView.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks connectivity first. With no connected active network it shows the no-network error
     * with retry and loads nothing.
     */
    private void loadMemberPage() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (TextUtils.isEmpty(mUrl)) {
                // Setting SSO mode here means a retry also goes through updateSSOUrl with the same
                // URL.
                mUrl = getMemberShipUrl(this);
                ssoUrlMode = true;
                showLoadingState();
                updateSSOUrl(mUrl);
            } else {
                if (!ssoUrlMode) {
                    // A direct load; the WebViewClient callbacks then drive the loading state.
                    webView.loadUrl(mUrl);
                } else {
                    // The loading state is shown explicitly because fetching the token comes
                    // before any page starts loading.
                    showLoadingState();
                    updateSSOUrl(mUrl);
                }

                // Only reached when mUrl was already set. The click is reported once, and the
                // cached preference and the field are cleared so that a retry does not report it
                // again.
                if (!TextUtils.isEmpty(pushMessageId)) {
                    MiPushClient.reportMessageClicked(this, pushMessageId);
                    CloudServicePrefs.remove(this, "pref_cached_mipush_message_id");
                    pushMessageId = null;
                }
            }
        } else {
            // Reuses the host-lookup code to get the no-network icon and the retry button.
            showError(WebViewClient.ERROR_HOST_LOOKUP, "", "");
        }
    }

    public void onClick(View view) {
        // Retry runs loadMemberPage again with the current mUrl and SSO mode.
        if (view == retryButton) {
            loadMemberPage();
        }
    }

    /**
     * Hides the WebView and all error views, so a retry starts from a clean screen.
     */
    private void showLoadingState() {
        if (webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
        }
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        noNetworkIcon.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
    }

    /**
     * Leaves the error views untouched; the page-finish callback calls it only when no error was
     * recorded.
     */
    private void hideLoadingState() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void initWeixinApi() {
        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        weixinApi.registerApp("YOUR_WEIXIN_APP_ID");
        // If the activity was launched by weixin with a result, this delivers that result to onReq
        // or onResp during creation.
        weixinApi.handleIntent(getIntent(), this);
    }

    /**
     * SDK creation and the install check run on a background thread, and onPostExecute runs on the
     * main thread. Until the task finishes, weiboApi may be null and weiboAppAvailable is false.
     */
    private void initWeiboApi(final boolean handleIntent) {
        new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                // Reset first, so the flag reads false for the whole time the check is running.
                weiboAppAvailable = false;
                weiboApi = WeiboShareSDK.createWeiboAPI(ShareActivity.this, "YOUR_WEIBO_APP_KEY", false);
                try {
                    weiboAppAvailable = weiboApi.isWeiboAppInstalled();
                    weiboApi.registerApp();
                } catch (WeiboShareException e) {
                    Log.e(TAG, "exception when init weibo api ", e);
                    // On failure weiboApi stays set but is marked unavailable, so shareToWeibo
                    // uses shareToWeiboSns.
                    weiboAppAvailable = false;
                }
                return weiboAppAvailable;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Only on re-creation, and only when the weibo app was found, is the launch intent
                // checked for a weibo response.
                if (handleIntent && result) {
                    boolean handleRsp = weiboApi.handleWeiboResponse(getIntent(), ShareActivity.this);
                    Log.d(TAG, "init handle weibo response:" + handleRsp);
                }
            }
        }.execute();
    }

    /**
     * The preview flag is checked first, then the daily flag, and the fixed URL is used otherwise.
     * Each return is a sign-in URL whose encoded callback leads to the page.
     */
    public static String getMemberShipUrl(Context context) {
        if (XMPassport.USE_PREVIEW) {
            return "http://account.preview.n.xiaomi.net/pass/serviceLogin?callback=http%3A%2F%2Fmicloudweb.preview.n.xiaomi.com%2Fsts%3Fsign%3DLMx3DWB%252FO%252FtjMckaek2OtO0%252BkzQ%253D%26followup%3Dhttp%253A%252F%252Fmicloudweb.preview.n.xiaomi.com%252Fvip&sid=i.mi.com";
        } else if (USE_MEMBER_DAILY) {
            return "https://account.xiaomi.com/pass/serviceLogin?callback=https%3A%2F%2Fdaily.i.mi.com%2Fsts%3Fsign%3DGTIyREMRa%252Bf1eVmlJubCFg%252FK3eA%253D%26followup%3Dhttps%253A%252F%252Fdaily.i.mi.com%252Fvip&sid=i.mi.com";
        } else {
            return "https://account.xiaomi.com/pass/serviceLogin?callback=https%3A%2F%2Fi.mi.com%2Fsts%3Fsign%3Dn9zfyPtPHlxmLf0eYJmwASvEjEo%253D%26followup%3Dhttps%253A%252F%252Fi.mi.com%252Fvip&sid=i.mi.com";
        }
    }

    /**
     * One fixed URL, whatever build flags are set.
     */
    public static String getBrivaTorUrl(Context context) {
        return "https://account.xiaomi.com/pass/serviceLogin?sid=i.mi.com&_bal=true&callback=https%3A%2F%2Fi.mi.com%2Fsts%2Fmicloudweb%3Fsign%3DsNMC9RlBXSyRxjU7RWUYvx2NnJE%253D%26followup%3Dhttps%253A%252F%252Fi.mi.com%252F%253Fsource%253Dmicloudapp";
    }

    /**
     * setPackage limits the intent to this app. With the SSO flag set, the URL is opened through
     * updateSSOUrl.
     */
    public static Intent startMemberShipIntent(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_URL, getMemberShipUrl(context));
        intent.putExtra(EXTRA_IS_SSO_URL, true);
        return intent;
    }

    public static Intent startBrivaTorWebsiteIntent(Context context) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_URL, getBrivaTorUrl(context));
        intent.putExtra(EXTRA_IS_SSO_URL, true);
        return intent;
    }

    /**
     * The caller's URL is loaded directly, yet handleLaunchIntent still rejects it unless
     * isAllowedUrl accepts it.
     */
    public static Intent startMemberShipIntent(Context context, String url) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_IS_SSO_URL, false);
        return intent;
    }

    /**
     * An intent with no data URI is read from its extras; an intent with a data URI goes to
     * handleUri. A null intent closes the activity.
     */
    protected void handleLaunchIntent() {
        Intent startIntent = getIntent();
        if (startIntent == null) {
            this.finish();
        } else {
            // Resets the source cookie so a value from an earlier deep link does not carry over.
            // handleUri sets it again for deep links.
            ShareUtils.setCookie(this, ".i.mi.com", "brivator_source", "");
            Uri uri = startIntent.getData();
            if (uri == null) {
                Log.d(TAG, "uri is null, load normal content");
                mUrl = startIntent.getStringExtra(EXTRA_URL);
                // An empty URL passes this check and later becomes the membership URL in
                // loadMemberPage. A non-empty URL must pass isAllowedUrl or the activity closes
                // with a toast.
                if (!TextUtils.isEmpty(mUrl) && !isAllowedUrl(mUrl)) {
                    Log.d(TAG, "url host not allowed");
                    Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                    this.finish();
                    return;
                }
                shareUrl = startIntent.getStringExtra(EXTRA_URL_SHARE);
                miliaoText = startIntent.getStringExtra(EXTRA_MILIAO);
                weiboText = startIntent.getStringExtra(EXTRA_WEIBO);
                weixinText = startIntent.getStringExtra(EXTRA_WEIXIN);
                qzoneText = startIntent.getStringExtra(EXTRA_QZONE);
                // Made visible here, but loadMemberPage hides it again while loading or when there
                // is no network.
                webView.setVisibility(View.VISIBLE);
                ssoUrlMode = startIntent.getBooleanExtra(EXTRA_IS_SSO_URL, false);
                pushMessageId = startIntent.getStringExtra(EXTRA_MESSAGE_ID);

                // Removes the push notification with tag "brivator_web_push" and id 0 when the
                // launch came from it.
                if (startIntent.getBooleanExtra(EXTRA_FROM_PUSH_NOTIFICATION, false)) {
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("brivator_web_push", 0);
                }
                loadMemberPage();
            } else {
                handleUri(uri);
            }
        }
    }

    private boolean isAllowedUrl(String url) {
        if (TextUtils.equals(url, getMemberShipUrl(this)) || TextUtils.equals(url, getBrivaTorUrl(this))) {
            return true;
        }
        String urlHost = Uri.parse(url).getHost();
        for (String host : trustedHosts) {
            if (TextUtils.equals(host, urlHost)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the path is examined; the scheme and host of the deep link are not checked here. Any
     * path other than /membership and /promotion does nothing beyond showing the loading state.
     */
    private void handleUri(Uri uri) {
        showLoadingState();
        if (TextUtils.equals(uri.getPath(), "/membership")) {
            Log.d(TAG, "url member path");
            // A missing source parameter is stored as an empty cookie value.
            String tempSource = uri.getQueryParameter("source");
            if(tempSource == null) {
                tempSource = "";
            }
            ShareUtils.setCookie(this, ".i.mi.com", "brivator_source", tempSource);
            Log.d(TAG, "url source:" + tempSource);
            loadMemberPage();
        } else if (TextUtils.equals(uri.getPath(), "/promotion")) {
            String tempSource = uri.getQueryParameter("source");
            if(tempSource == null) {
                tempSource = "";
            }
            ShareUtils.setCookie(this, ".i.mi.com", "brivator_source", tempSource);
            Log.d(TAG, "url source:" + tempSource);
            // u carries the target URL and a carries the action. Without both, the membership page
            // is loaded instead.
            String url = uri.getQueryParameter("u");
            String actionData = uri.getQueryParameter("a");
            if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(actionData)) {
                Log.d(TAG, "url :" + url + " actionData:" + actionData);
                try {
                    String decodedUrl = URLDecoder.decode(url, "UTF-8");
                    Uri targetUri = Uri.parse(decodedUrl);
                    boolean valid = false;
                    // The same host list as isAllowedUrl, but without its exact-URL shortcut.
                    for (String host : trustedHosts) {
                        if(TextUtils.equals(host, targetUri.getHost())){
                            valid = true;
                            break;
                        }
                    }
                    if(valid) {
                        // lsu loads the URL directly, lsso goes through updateSSOUrl, and plsso
                        // goes through the JavaScript interface. Any other action loads nothing.
                        if(TextUtils.equals("lsu", actionData)){
                            webView.loadUrl(decodedUrl);
                        }else if(TextUtils.equals("lsso", actionData)){
                            updateSSOUrl(decodedUrl);
                        }else if(TextUtils.equals("plsso", actionData)){
                            jsInterface.getUrlAndSSOLoad(decodedUrl);
                        }
                    } else {
                        // A rejected host shows a toast, but the activity stays open.
                        Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by Java, so this branch exists only because the
                    // checked exception must be handled.
                    Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "UnsupportedEncodingException ", e);
                }

            } else {
                Log.d(TAG, "no params load member");
                loadMemberPage();
            }
        }
    }

    /**
     * The auth token type is "weblogin:" followed by the target URL, and the token that comes back
     * is itself the URL to load. With notifyAuthFailure set to false the user is not prompted. A
     * null handler makes the callback run on the main thread. With no signed-in account nothing is
     * requested.
     */
    public void updateSSOUrl(String url) {
        Log.v(TAG, "updateSSOURL: " + url);
        final String authTokenType = "weblogin:" + url;
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account != null) {
            AccountManager am = AccountManager.get(this);
            am.getAuthToken(account, authTokenType, null, false, new AccountManagerCallback<Bundle>() {

                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle bundleResult = future.getResult();
                        // A null bundle leaves the screen as it is. An empty token shows the
                        // generic error.
                        if (bundleResult != null) {
                            String url = bundleResult.getString("authtoken");
                            if (!TextUtils.isEmpty(url)) {
                                webView.loadUrl(url);
                            } else {
                                showError(WebViewClient.ERROR_UNKNOWN, "", "");
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception when get auto login url", e);
                        showError(WebViewClient.ERROR_UNKNOWN, "", "");
                    }
                }
            }, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //handle weibo share result
        if (weiboApi != null) {
            boolean handleRsp = weiboApi.handleWeiboResponse(intent, this);
            Log.d(TAG, "onNewIntent handle weibo rep:" + handleRsp);
        }

        //handle weixin share result
        boolean handleRsp = weixinApi.handleIntent(intent, this);
        Log.d(TAG, "onNewIntent handle weixin rep:" + handleRsp);

        //handle deep link
        Uri uri = intent.getData();
        if (uri != null) {
            handleUri(uri);
        }
    }

    protected void shareToMiliao(Context context, WebView view) {
        // The SDK path is used when the miliao version check passes. Otherwise an explicit
        // ACTION_SEND intent goes to miliao's share activity, and if that app has none a toast is
        // shown.
        if (com.xiaomi.channel.sdk.VersionManager.isMiliaoVersionAvailable(context)) {
            com.xiaomi.channel.sdk.MLShareApiFactory shareSDK = new com.xiaomi.channel.sdk.MLShareApiFactory(context);
            shareSDK.setPackageNameAndAppName(PACKAGE_NAME, ShareUtils.getAppName(context));
            com.xiaomi.channel.sdk.MLShareMessage shareMessage = new com.xiaomi.channel.sdk.MLShareMessage();
            shareMessage.title = miliaoText;
            shareMessage.text = miliaoText;
            shareMessage.imgObj = new com.xiaomi.channel.sdk.MLImgObj(ShareUtils.getAppIcon(context));
            // 2 * 1024 * 1024 gives 2097152 bytes.
            shareMessage.imgObj.mImgSize = 2 * 1024 * 1024;
            shareMessage.url = shareUrl;
            // The send result is only logged.
            boolean result = shareSDK.sendReq(new com.xiaomi.channel.sdk.MLShareReq(100104, shareMessage, 100201), false);
            Log.d(TAG, "miliao share status=" + result);
        } else {
            String activityName = findShareActivityName(PKG_MILIAO);
            if (TextUtils.isEmpty(activityName)) {
                Log.d(TAG, "miliao not installed");
                Toast.makeText(this, R.string.share_miliao_not_installed, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(PKG_MILIAO, activityName));
                intent.setAction(Intent.ACTION_SEND);
                // The image type is set even when no snapshot is attached.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TITLE, miliaoText);
                intent.putExtra(Intent.EXTRA_TEXT, miliaoText);
                // A fresh snapshot of the current WebView is taken and attached as a file URI at
                // the shared snapshot path.
                if (snapshotPath != null) {
                    ShareUtils.saveSnapshot(context, view, snapshotPath);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(snapshotPath)));
                }
                startActivity(intent);
                Log.d(TAG, "miliao old version");
            }
        }
    }

    protected void shareToWeibo(String message, String extraText, boolean shouldSnap) {
        // The SNS path is used when the app check failed, the background init has not finished, or
        // the app reports no API support. Support level 10351 or higher sends text plus an
        // optional image; lower levels send text only, even when a snapshot was requested.
        if (!weiboAppAvailable || weiboApi == null || !weiboApi.isWeiboAppSupportAPI()) {
            // An empty path is passed when no snapshot was requested.
            shareToWeiboSns(joinShareText(message, extraText), shouldSnap ? snapshotPath : "", false);
            Log.d(TAG, "weibo not installed send with miui weibo bind");
        } else if (weiboApi.getWeiboAppSupportAPI() >= 10351) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            final TextObject textObject = new TextObject();
            textObject.text = joinShareText(message, extraText);

            // An image is attached only when a snapshot was both requested and given a path.
            if (shouldSnap && snapshotPath != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(BitmapFactory.decodeFile(snapshotPath));
                weiboMessage.imageObject = imageObject;
            }

            weiboMessage.textObject = textObject;
            SendMultiMessageToWeiboRequest sendRequest = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id.
            sendRequest.transaction = String.valueOf(System.currentTimeMillis());
            sendRequest.multiMessage = weiboMessage;
            boolean status = false;
            try {
                status = weiboApi.sendRequest(sendRequest);
                Log.d(TAG, "weibo supportApi >= 10351 status=" + status);
            } catch (Exception e) {
                Log.e(TAG, "weibo share exception ", e);
            }
        } else {
            TextObject textObject = new TextObject();
            textObject.text = joinShareText(message, extraText);
            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            weiboApi.sendRequest(request);
            Log.d(TAG, "weibo supportApi <= 10351");
        }
    }

    /**
     * A non-empty extraText is wrapped in spaces, so "Hi" with "x" gives "Hi x ". A null or empty
     * extraText returns message unchanged.
     */
    private String joinShareText(String message, String extraText) {
        return !TextUtils.isEmpty(extraText) ? message + " " + extraText + " " : message;
    }

    protected void shareToWeixin(Context context) {
        // Shares shareUrl as a webpage to the timeline scene, using weixinText as both title and
        // description. If the app is not installed, a short toast is shown.
        if (weixinApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = weixinText;
            msg.description = weixinText;
            // bmpToByteArray recycles the bitmap it receives once it has compressed it.
            msg.thumbData = bmpToByteArray(ShareUtils.getAppIcon(context), true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            req.message = msg;

            // The status is only logged; the outcome arrives later in onResp.
            boolean status = weixinApi.sendReq(req);
            Log.d(TAG, "weixin shared status=" + status);
        } else {
            Log.d(TAG, "weixin not installed");
            Toast.makeText(ShareActivity.this, R.string.share_weixin_not_installed, Toast.LENGTH_SHORT).show();
        }
    }

    protected void shareToQzone(Context context, WebView view) {
        // Looks the publisher up by its class name among image ACTION_SEND handlers. If it is not
        // found, the share is only logged.
        Intent intent = resolveShareActivity("com.qzone.ui.operation.QZonePublishMoodActivity");
        if (intent != null) {
            intent.putExtra(Intent.EXTRA_TITLE, qzoneText);
            intent.putExtra(Intent.EXTRA_TEXT, qzoneText);
            if (snapshotPath != null) {
                // Retakes the snapshot of the current WebView before attaching it.
                ShareUtils.saveSnapshot(context, view, snapshotPath);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(snapshotPath)));
            }
            startActivity(intent);
            Log.d(TAG, "Qzone shared");
        } else {
            Log.d(TAG, "Qzone not installed");
        }
    }

    /**
     * The class name must match exactly. Returns a new explicit ACTION_SEND image intent with the
     * read-URI grant flag, or null when no installed handler has that name.
     */
    Intent resolveShareActivity(String cls) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

        ActivityInfo ai = null;
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                if (cls.equals(info.activityInfo.name)) {
                    ai = info.activityInfo;
                    break;
                }
            }
        }

        Intent startIntent = null;
        if (ai != null) {
            startIntent = new Intent(Intent.ACTION_SEND);
            startIntent.setType("image/*");
            startIntent.setClassName(ai.packageName, ai.name);
            startIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return startIntent;
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        Log.d(TAG, "weibo share BaseResponse:" + baseResp.errCode);
        // Only the three listed codes act; any other code is logged and nothing else happens.
        switch (baseResp.errCode) {
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
                Log.d(TAG, "weibo share_success");
                Toast.makeText(ShareActivity.this, R.string.share_success, Toast.LENGTH_LONG).show();
                if (webView != null) {
                    // Runs the page's success hook in the current page first; a followup URL, when
                    // set, then replaces the page.
                    webView.loadUrl("javascript:window.SHARE_WEIBO_SUCCESS()");
                }
                if (!TextUtils.isEmpty(followupUrl)) {
                    webView.loadUrl(followupUrl);
                }
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
                Log.d(TAG, "weibo share_cancel");
                Toast.makeText(ShareActivity.this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
            case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
                Log.d(TAG, "weibo share_failed");
                // The SDK error message is appended directly after the localized failure text.
                Toast.makeText(ShareActivity.this, getString(R.string.share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Returns the first activity of the package that handles ACTION_SEND for any type with the
     * default category, or null if there is none.
     */
    private String findShareActivityName(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfo.size() > 0) {
            for (ResolveInfo ri : resInfo) {
                if (ri.activityInfo.packageName.equals(packageName)) {
                    return ri.activityInfo.name;
                }
            }
        }

        return null;
    }

    /**
     * convert Bitmap to byte array
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 100; JPEG stores no alpha, so transparent pixels are lost.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // Recycling is safe only after compress has written the bytes, so it must stay after that
        // call.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * No chooser is shown. If no activity can view the URL, startActivity throws.
     */
    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from weixin are only logged.
        Log.v(TAG, "onReq=" + req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        // ERR_OK calls the page hook and then loads the followup URL. Every other code, errors
        // included, is reported as a cancel.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d(TAG, "weixin share_success");
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
                if (webView != null) {
                    webView.loadUrl("javascript:window.SHARE_WEIXIN_SUCCESS()");
                }
                if (!TextUtils.isEmpty(followupUrl)) {
                    webView.loadUrl(followupUrl);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            default:
                Log.d(TAG, "weixin share_cancel");
                Toast.makeText(this, R.string.share_cancel, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Shares through the system SNS helper as a SINA message. Success and failure both delete the
     * file at path when path is not null and then close the activity, and both steps run on the UI
     * thread through runOnUiThread.
     */
    private void shareToWeiboSns(String shareText, final String path, boolean cdnImage) {
        ShareToSNS.shareMessage(this, shareText, path, null, null, ShareToSNS.SNSType.SINA, new ShareCallback() {
            @Override
            public void onShareStart() {

            }

            @Override
            public void onShareSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "share to weibo by miui successful");
                        if (path != null) {
                            new File(path).delete();
                        }
                        ShareActivity.this.finish();
                    }
                });
            }

            @Override
            public void onShareFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "share to weibo by miui fail");
                        if (path != null) {
                            new File(path).delete();
                        }
                        ShareActivity.this.finish();
                    }
                });
            }
        }, false, true, cdnImage);
    }
}
