/*
 * Bridges page JavaScript in a WebView or HybridView to native features: payment, deduction and
 * signing flows, location-sharing invitations and messages, device identifiers and signatures,
 * contact picking, sharing and home-screen shortcuts. Methods marked @JavascriptInterface run on
 * the bridge thread. Each one returns a value at once, starts an AsyncTask whose onPostExecute
 * reports back, or posts an action Runnable to the main looper through runOnMainThread. Results
 * reach the page as "javascript:window.NAME(...)" URLs loaded into whichever of webView and
 * hybridView is set; string arguments go through escapeJsString, and the notify* helpers also
 * require the view's current URL to pass isUrlAllowed. The host activity must forward
 * onActivityResult, and releaseResource stops queued posts, cancels tasks and drops the activity,
 * account and view references.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.contacts.ContactPickerActivity;
import com.miui.cloudservice.hybrid.DeductWithChannelAction;
import com.miui.cloudservice.hybrid.FidStatusSettingAction;
import com.miui.cloudservice.hybrid.InvitationInfoPageAction;
import com.miui.cloudservice.hybrid.NavigationAction;
import com.miui.cloudservice.hybrid.PayForOrderWithChannelAction;
import com.miui.cloudservice.hybrid.PayInfoDialogFragment;
import com.miui.cloudservice.hybrid.RequestChannelsAction;
import com.miui.cloudservice.hybrid.ShareAction;
import com.miui.cloudservice.hybrid.SharePrivacyPageAction;
import com.miui.cloudservice.hybrid.ShareTools;
import com.miui.cloudservice.hybrid.ShareWithDefaultPermissionAction;
import com.miui.cloudservice.hybrid.SharingInfoPageAction;
import com.miui.cloudservice.hybrid.SignDeductWithChannelAction;
import com.miui.cloudservice.hybrid.UrlInterceptor;
import com.miui.cloudservice.provider.PayResultCallback;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.task.CommonShareApi;
import com.miui.cloudservice.util.CallFrequencyLimiter;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.ShortcutHelper;
import com.miui.cloudservice.util.StringMasker;
import com.miui.cloudservice.util.TaskExecutors;

import app.resource.ResourceId;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import lib.device.DeviceInfoUtil;

import miui.accounts.ExtraAccountManager;
import miui.app.AlertDialog;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miuix.hybrid.HybridView;
import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.common.base.error.PaymentException;
import sdk.cloud.base.crypto.EncryptionException;
import sdk.common.net.util.HashUtil;
import sdk.common.security.device.SecurityDeviceSigner;
import vendor.payment.client.PaymentHandler;
import vendor.payment.client.PaymentManager;

public class WebAPPInterface {
    /**
     * Request codes given to startActivityForResult, the payment client or the hybrid actions, and
     * matched in onActivityResult. The three QUERY_*_CHANNELS codes map back to channel type codes
     * 1000–1002 through getChannelTypeCode.
     */
    public static final int DEDUCT_REQUEST_CODE = 101;
    public static final int SIGN_DEDUCT_REQUEST_CODE = 102;
    public static final int REQUEST_PAY_CHANNELS_REQUEST_CODE = 103;
    public static final int CHOOSE_CONTACTS_REQUEST_CODE = 104;
    /**
     * KEY_BILL and KEY_ORDER hold the same key. getOrderString reads the bill's member under it as
     * a string, while payOrder reads it as a nested JSON object.
     */
    private static final String KEY_BILL = "order";
    private static final String KEY_ORDER = "order";
    private static final String KEY_YEARLY_PACKAGE_EXPIRE_TIME = "yearlyPackageExpireTime";
    private static final String KEY_USER_ID = "xiaomiId";
    private static final String KEY_ORDER_ID = "orderId";
    private static final String KEY_ORDER_FEE = "orderFee";
    public static final int PAY_REQUEST_CODE = 105;
    public static final int PAY_FOR_ORDER_WITH_CHANNEL_REQUEST_CODE = 106;
    public static final int DEDUCT_WITH_CHANNEL_REQUEST_CODE = 107;
    public static final int SIGN_DEDUCT_WITH_CHANNEL_REQUEST_CODE = 108;
    public static final int QUERY_PAY_CHANNELS_REQUEST_CODE = 109;
    public static final int QUERY_SIGN_CHANNELS_REQUEST_CODE = 110;
    public static final int QUERY_SIGN_DEDUCT_CHANNELS_REQUEST_CODE = 111;
    /**
     * The codes from 2001 upward belong to the location-sharing pages; onActivityResult turns each
     * one into a page-closed callback to the script.
     */
    public static final int START_SHARE_LOCATION_REQUEST_CODE = 2001;
    public static final int VIEW_INVITATION_INFO_REQUEST_CODE = 2002;
    public static final int VIEW_SHARING_INFO_REQUEST_CODE = 2003;
    public static final int VIEW_SHARE_PRIVACY_REQUEST_CODE = 2004;

    private static final String LOG_TAG = "WebAPPInterface";
    /**
     * Keyed by page URL. preProcessUrl and getUrlAndSSOLoadImpl read it to decide whether a fetch
     * through SsoUrlLoadTask is needed. It is a concurrent map, so reads from bridge threads need
     * no extra lock.
     */
    ConcurrentHashMap<String, String> urlCache;

    String pendingUrl;
    /**
     * Posts actions to the main looper. removeCallbacks sets it to null under the instance
     * monitor, and after that runOnMainThread silently drops every later post.
     */
    public Handler mMainHandler;
    /**
     * The task fields exist so that cancelAllTasks can cancel them. Each new bridge call
     * overwrites its field, so only the most recent task of each kind gets cancelled.
     */
    private AsyncTask<Pair<String, String>, Void, String> ssoUrlTask;
    private AsyncTask<Pair<String, Boolean>, Void, Integer> loadingTask;
    WebView webView;
    private ShareTools shareTools;
    /**
     * callWeixinApiImpl consults it to ignore share calls that arrive too soon after the previous
     * accepted one.
     */
    private CallFrequencyLimiter frequencyGuard = new CallFrequencyLimiter();
    /**
     * cancelAllTasks sets this to null, so code that runs after release must check it before use.
     */
    Activity activity;
    private Context appContext;
    private Account account;
    /**
     * payForOrderV2 writes this pair and onRequestPayChannels reads it, both under stateLock, so
     * the order and its channel name are always seen together. The pair carries the order across
     * the gap while the channel query runs.
     */
    private volatile String pendingOrder = null;
    private volatile String pendingMarketType = null;
    private final Object stateLock = new Object();
    /**
     * The intent extra that holds the supported-channel list returned for the QUERY_*_CHANNELS
     * requests.
     */
    private static final String KEY_SUPPORT_CHANNELS = "supportChannels";

    private GetFidTask fidTask;
    private GetSecuritySignatureTask securitySignatureTask;
    private GetSentInvitationsTask sentInvitationTask;
    private GetReceivedInvitationsTask receivedInvitationTask;
    private AcceptInvitationTask acceptInvitationTask;
    private PullShareMessagesTask shareMessagesTask;


    /**
     * Constructor for a plain WebView. hybridView and urlFilter stay null, so isUrlAllowed accepts
     * every URL and all callbacks reach webView only.
     */
    public WebAPPInterface(Activity activity, Account account, WebView webView) {
        urlCache = new ConcurrentHashMap();
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.account = account;
        this.webView = webView;
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    @JavascriptInterface
    public int getWeiXinAppIdVersion() {
        return 2;
    }

    @JavascriptInterface
    public boolean supportShareLocationPushRefresh() {
        return true;
    }

    @JavascriptInterface
    public boolean supportShareLocationDataChangedRefresh() {
        return true;
    }


    @JavascriptInterface
    public void acceptShareInvitation(
            String invitationId,
            String invitationSecret,
            String invitationExtra) {
        // Runs on TaskExecutors.primaryPool. The outcome reaches the page through
        // notifyAcceptInvitationResult as SHARE_SDK_ACCEPT_INVITATION_CALLBACK.
        acceptInvitationTask = new AcceptInvitationTask(this, invitationId, invitationSecret, invitationExtra);
        acceptInvitationTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    /**
     * Returns addShortcutImpl's code: -1 when shortcuts are blocked, 0 when one already exists, 1
     * after creating one.
     */
    @JavascriptInterface
    public int addShortcut() {
        return addShortcutImpl();
    }

    @JavascriptInterface
    public void callWeixinApi(int scene, String title, String url) {
        callWeixinApiImpl(scene, title, url);
    }

    @JavascriptInterface
    public void chooseContacts(String extraData) {
        // -1 means no maximum, so chooseContactsImpl puts no "extra_count" into the picker intent.
        chooseContactsImpl(extraData, -1);
    }

    @JavascriptInterface
    public void deductWithChannel(String bill, String channelName, String optExtraParam) {
        deductWithChannelImpl(bill, channelName, optExtraParam);
    }

    @JavascriptInterface
    public void doDeductSignature(String bill) {
        doDeductSignatureImpl(bill);
    }

    @JavascriptInterface
    public void finishWebViewPage() {
        // The isFinishing check avoids a second finish request when the page asks more than once.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void getFid() {
        // Unlike the share tasks, this runs on AsyncTask.THREAD_POOL_EXECUTOR. The fid or the
        // error text comes back through notifyFidResult.
        fidTask = new GetFidTask(this);
        fidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @JavascriptInterface
    public String getHashDeviceInfo() {
        return getHashDeviceInfoImpl();
    }

    @JavascriptInterface
    public String getLocale() {
        return getLocaleImpl();
    }

    @JavascriptInterface
    public void getSDKReceivedInvitationList(String userId, String phoneMd5, int timestamp) {
        receivedInvitationTask = new GetReceivedInvitationsTask(this, userId, phoneMd5, timestamp);
        receivedInvitationTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    @JavascriptInterface
    public void getSDKSentInvitationList(String userId, String phoneMd5, int timestamp, String
            shareId, String shareSecret) {
        // shareId and shareSecret are wrapped into one ResourceId, which the task hands to
        // CommonShareApi.getSentInvitations.
        sentInvitationTask = new GetSentInvitationsTask(this, userId, phoneMd5, timestamp, new ResourceId(shareId, shareSecret));
        sentInvitationTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    @JavascriptInterface
    public void getSecurityDeviceSignature(String data) {
        securitySignatureTask = new GetSecuritySignatureTask(this);
        // data becomes the task's only parameter. A null value yields a failure result without any
        // signing attempt.
        securitySignatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    @JavascriptInterface
    public String getUUID() {
        return getUUIDImpl();
    }

    @JavascriptInterface
    public void getUrlAndSSOLoad(String url) {
        // sso true lets a cached URL be loaded directly. preProcessUrl passes false to force a
        // fetch instead.
        getUrlAndSSOLoadImpl(url, true);
    }

    @JavascriptInterface
    public void loadSSOUrl(String url) {
        loadSSOUrlImpl(url);
    }

    /**
     * The host activity must forward its results here; request codes not listed fall to default
     * and are ignored. Example: request 110 with resultCode -1 and a "supportChannels" extra gives
     * onRequestChannelsCallBack(true, 1001, channels, -1).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isPayed;
        switch (requestCode) {
            case PAY_FOR_ORDER_WITH_CHANNEL_REQUEST_CODE:
                // -1 is Activity.RESULT_OK. Any other code, including cancellation, counts as not
                // paid, but the callback still reports it to the page.
                isPayed = resultCode == -1;
                if (!isPayed) {
                    XLogger.info("WebAPPInterface", "channelPayForOrder failed, resultCode=" + resultCode);
                }

                onPayForOrderWithChannelCallback(isPayed, resultCode);
                break;
            case DEDUCT_WITH_CHANNEL_REQUEST_CODE:
                isPayed = resultCode == -1;
                if (!isPayed) {
                    XLogger.info("WebAPPInterface", "channelDeduct failed, resultCode=" + resultCode);
                }

                onDeductWithChannelCallback(isPayed, resultCode);
                break;
            case SIGN_DEDUCT_WITH_CHANNEL_REQUEST_CODE:
                isPayed = resultCode == -1;
                if (!isPayed) {
                    XLogger.info("WebAPPInterface", "channelSignDeduct failed, resultCode=" + resultCode);
                }

                onSignDeductWithChannelCallback(isPayed, resultCode);
                break;
            case QUERY_PAY_CHANNELS_REQUEST_CODE:
            case QUERY_SIGN_CHANNELS_REQUEST_CODE:
            case QUERY_SIGN_DEDUCT_CHANNELS_REQUEST_CODE:
                // The intent data is read only on success. The failure branch leaves channels
                // null, and the null check below then replaces it.
                String channels = null;
                boolean success;
                if (resultCode == -1) {
                    success = true;
                    channels = data.getStringExtra(KEY_SUPPORT_CHANNELS);
                } else {
                    success = false;
                    XLogger.info("WebAPPInterface", "request channels failed, resultCode=" + resultCode);
                }

                // Without this, escapeJsString(null) returns null and String.format writes the
                // text null inside the quotes, so the page would get 'null' instead of ''.
                if (channels == null) {
                    channels = "";
                }

                onRequestChannelsCallBack(success, getChannelTypeCode(requestCode), channels, resultCode);
                break;
            case START_SHARE_LOCATION_REQUEST_CODE:
                onShareLocationPageClosedCallBack();
                break;
            case VIEW_INVITATION_INFO_REQUEST_CODE:
                onInvitationPageClosedCallBack();
                break;
            case VIEW_SHARING_INFO_REQUEST_CODE:
                onSharingPageClosedCallBack();
                break;
            case VIEW_SHARE_PRIVACY_REQUEST_CODE:
                // Only RESULT_OK counts as success for the privacy page; any other result code
                // reports false.
                onSharePrivacyClosedCallBack(resultCode == Activity.RESULT_OK);
                break;
            default:
                break;
        }

    }

    /**
     * The result is delivered to both views when both are set. Escaping keeps quotes in the data
     * from ending the literal early; for example, it's becomes 'it\'s'.
     */
    public void onChooseContactsCallback(String contacts) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_CHOOSE_CONTACTS_CALLBACK('%s')", escapeJsString(contacts)));
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_CHOOSE_CONTACTS_CALLBACK('%s')", escapeJsString(contacts)));
        }
    }

    public void onDeductSignatureCallback(int resultCode) {
        Log.d("WebAPPInterface", "onDeductSignatureCallback()");
        if (webView != null) {
            // resultCode goes in unquoted, so the page receives a number.
            webView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_SIGNATURE_CALLBACK(%s)", resultCode));
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_SIGNATURE_CALLBACK(%s)",
                    resultCode));
        }

    }


    public void onDeductWithChannelCallback(boolean isDeducted, int resultCode) {
        if (webView != null) {
            // Booleans and ints formatted with %s become bare true/false and digits, so these
            // arguments need no escaping.
            webView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)", isDeducted, resultCode));
        }

        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)", isDeducted, resultCode));
        }

    }


    public void onFidOpenStatusChanged(boolean statusOpened) {
        if (webView != null) {
            // The boolean sits inside quotes, so the page receives the string 'true' or 'false'
            // rather than a boolean value.
            webView.loadUrl(String.format("javascript:window.%s('%s')", "BRIVATOR_GET_FID_STATUS_CALLBACK", statusOpened));
        }

        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.%s('%s')", "BRIVATOR_GET_FID_STATUS_CALLBACK", statusOpened));
        }

    }

    public void onInvitationPageClosedCallBack() {
        if (webView != null) {
            webView.loadUrl("javascript:window.BRIVATOR_VIEW_INVITATION_INFO_CALLBACK()");
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.BRIVATOR_VIEW_INVITATION_INFO_CALLBACK()");
        }

    }

    public void onPayForOrderWithChannelCallback(boolean isPayed, int resultCode) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_PAY_FOR_ORDER_WITH_CHANNEL_CALLBACK(%s, %s)", isPayed, resultCode));
        }

        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_PAY_FOR_ORDER_WITH_CHANNEL_CALLBACK(%s, %s)", isPayed, resultCode));
        }

        // Only a successful payment re-queries member info and cloud quota.
        if (isPayed) {
            refreshUserInfo();
        }

    }

    public void onRequestChannelsCallBack(boolean success, int channelTypeCode, String supportChannels, int resultCode) {
        if (webView != null) {
            // success, channelTypeCode and resultCode stay unquoted. The channel list is the only
            // quoted argument, so it is the only one escaped.
            webView.loadUrl(String.format("javascript:window.BRIVATOR_REQUEST_CHANNEL_CALLBACK(%s, %s, '%s', %s)", success, channelTypeCode, escapeJsString(supportChannels), resultCode));
        }

        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_REQUEST_CHANNEL_CALLBACK(%s, %s, '%s', %s)", success, channelTypeCode, escapeJsString(supportChannels), resultCode));
        }

    }

    public void onRequestPayChannels(String channels) {
        String order;
        String marketType;
        // Both fields are read under the lock that payForOrderV2 uses to write them. If
        // payForOrderV2 never ran, both are null when the dialog is shown.
        synchronized (this.stateLock) {
            order = this.pendingOrder;
            marketType = this.pendingMarketType;
        }
        PayInfoDialogFragment.show(order, marketType, channels, this.activity.getFragmentManager());

    }

    public void onShareLocationDataChanged(String userId) {
        if (this.webView != null) {
            // userId is escaped because it sits inside a quoted string literal.
            this.webView.loadUrl(String.format("javascript:window.LISTEN_SHARE_LOCATION_DATA_CHANGED('%s')", escapeJsString(userId)));
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.LISTEN_SHARE_LOCATION_DATA_CHANGED('%s')", escapeJsString(userId)));
        }

    }

    public void onShareLocationInvitationChanged() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_INVITATION_CHANGED()");
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_INVITATION_CHANGED()");
        }

    }

    public void onShareLocationPageClosedCallBack() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:window.BRIVATOR_START_SHARE_LOCATION_CALLBACK()");
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.BRIVATOR_START_SHARE_LOCATION_CALLBACK()");
        }

    }

    public void onShareLocationUserChanged() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_USER_CHANGED()");
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_USER_CHANGED()");
        }

    }

    public void onSharePrivacyClosedCallBack(boolean success) {
        if (this.webView != null) {
            // As in onFidOpenStatusChanged, the boolean is quoted, so the page receives 'true' or
            // 'false' as a string.
            this.webView.loadUrl(String.format("javascript:window.BRIVATOR_VIEW_SHARE_PRIVACY_CALLBACK('%s')", success));
        }

        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_VIEW_SHARE_PRIVACY_CALLBACK('%s')", success));
        }

    }

    public void onSharingPageClosedCallBack() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:window.BRIVATOR_VIEW_SHARING_INFO_CALLBACK()");
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.BRIVATOR_VIEW_SHARING_INFO_CALLBACK()");
        }

    }

    public void onSignDeductCallback(int resultCode) {
        XLogger.debug("WebAPPInterface", "onSignDeductCallback, resultCode=%s", resultCode);
        if (this.webView != null) {
            this.webView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_CALLBACK(%s)", resultCode));
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_CALLBACK(%s)", resultCode));
        }

    }


    public void onSignDeductWithChannelCallback(boolean isSigned, int resultCode) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)", isSigned, resultCode));
        }

        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)", isSigned, resultCode));
        }

        // Only a completed signing refreshes member info and quota, the same way a successful
        // payment does.
        if (isSigned) {
            refreshUserInfo();
        }

    }


    @JavascriptInterface
    public void openFidStatusSettingPage() {
        // The action is posted to the main looper because bridge calls do not arrive on the UI
        // thread.
        runOnMainThread(new FidStatusSettingAction(activity));
    }

    @JavascriptInterface
    public void payForOrderV2(String bill, String channelName) {
        // Flow: take the order string from the bill, require it and channelName to be non-empty,
        // store the pair, read orderFee and marketType from the order JSON, then ask the payment
        // client for channels. Example: order {"orderFee":600,"marketType":"m"} queries pay
        // channels for market "m" with fee 600.
        String order = getOrderString(bill);
        if (checkNonEmpty(order, "payForOrderV2 order")) {
            if (checkNonEmpty(channelName, "payForOrderV2 order")) {
                // The pair is stored before parsing, so a parse failure below still leaves it set
                // for a later onRequestPayChannels.
                synchronized (this.stateLock) {
                    this.pendingOrder = order;
                    this.pendingMarketType = channelName;
                }

                long orderFee;
                String marketType;
                try {
                    JSONObject orderObj = new JSONObject(order);
                    orderFee = orderObj.getLong("orderFee");
                    marketType = orderObj.getString("marketType");
                } catch (JSONException e) {
                    XLogger.loge(e);
                    return;
                }

                Activity activity = this.activity;
                if (activity == null) {
                    XLogger.loge("WebAPPInterface", "activity is null, terminate");
                } else {
                    PaymentHandler payment = PaymentManager.getInstance(activity);
                    // The market type passed here comes from the order JSON, not from channelName.
                    // The value 103 equals REQUEST_PAY_CHANNELS_REQUEST_CODE.
                    payment.requestChannels(activity, PaymentManager.ChannelType.MIBI_CHANNELS_PAY, marketType, orderFee, 103);
                }
            }
        }
    }

    @JavascriptInterface
    public void payForOrderWithChannel(String bill, String channelName, boolean isPay, String optExtraParam) {
        // isPay is passed on as the action's boolean flag, which is named isActivity in the
        // helper.
        payForOrderWithChannelImpl(bill, channelName, isPay, optExtraParam);
    }

    @JavascriptInterface
    public void preProcessUrl(String url) {
        // A fetch starts only when the URL is missing from the cache or maps to an empty value.
        // Passing sso false sends getUrlAndSSOLoadImpl to its task branch, never to its
        // load-from-cache branch.
        if (!this.urlCache.containsKey(url) || TextUtils.isEmpty((CharSequence)this.urlCache.get(url))) {
            this.getUrlAndSSOLoadImpl(url, false);
        }
    }

    @JavascriptInterface
    public void pullShareMessages(String userId, String phoneMd5, int timestamp) {
        shareMessagesTask = new PullShareMessagesTask(this, userId, phoneMd5, timestamp);
        shareMessagesTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    public void refreshPaymentState() {
        Log.v("WebAPPInterface", "refreshPaymentState()");
        if (this.webView != null) {
            // The page is told first. User info is refreshed only while both activity and account
            // are still set; after releaseResource both are null.
            this.webView.loadUrl("javascript:window.LISTEN_PACKAGE_CHANGE()");
        }

        HybridView hybridView = this.hybridView;
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.LISTEN_PACKAGE_CHANGE()");
        }

        Activity activity = this.activity;
        if (activity != null && this.account != null) {
            this.refreshUserInfo();
        }

    }

    public void releaseResource() {
        // Call this when the host is torn down. Afterward no queued action runs and both views are
        // null, so every later callback does nothing.
        cancelAllTasks();
    }

    public void removeCallbacks() {
        // This uses the same monitor as runOnMainThread, so no post can slip in between clearing
        // the queue and nulling the handler.
        synchronized(this) {
            this.mMainHandler.removeCallbacksAndMessages(null);
            this.mMainHandler = null;
        }
    }

    @JavascriptInterface
    public void requestChannels(int channelTypeCode, String marketType, long orderFee) {
        // channelTypeCode must be 1000, 1001 or 1002; any other value is logged and ignored. The
        // chosen query request code later comes back through onActivityResult.
        ChannelInfo channelInfo = getChannelInfo(channelTypeCode);
        if (channelInfo == null) {
            XLogger.loge("WebAPPInterface", "error channelTypeCode " + channelTypeCode);
        } else {
            if (checkNonNull(marketType, "requestChannels marketType")) {
                runOnMainThread(new RequestChannelsAction(activity, channelInfo.channelType, channelInfo.requestCode, marketType, orderFee));
            }

        }
    }

    public void runOnMainThread(Runnable r) {
        // After removeCallbacks has run, the Runnable is dropped without running or signaling.
        synchronized(this) {
            if (this.mMainHandler != null) {
                this.mMainHandler.post(r);
            }

        }
    }

    @JavascriptInterface
    public void setBill(String bill) throws PaymentException {

        // All parsing, masking and the payment call happen in payOrder.
        payOrder(bill);

    }

    public void setShareTools(ShareTools shareTools) {
        this.shareTools = shareTools;
    }

    @JavascriptInterface
    public void shareToWeixinFriend(String title, String url) {
        // The scene value differs between the two share entry points: 0 here and 1 in
        // shareToWeixinTimeline.
        callWeixinApiImpl(0, title, url);
    }

    @JavascriptInterface
    public void shareToWeixinTimeline(String title, String url) {
        callWeixinApiImpl(1, title, url);
    }

    @JavascriptInterface
    public void showNetErrorAlertDialog() {
        showNetErrorDialog();
    }

    @JavascriptInterface
    public void showPromotionActivity(String url) {
        showPromotionPage(url);
    }


    @JavascriptInterface
    public void signDeduct(String bill, String channelName) {
        // This uses request code 102 (SIGN_DEDUCT_REQUEST_CODE) with an empty extra parameter.
        // onActivityResult reports only 108 through onSignDeductWithChannelCallback.
        startSignDeductWithChannel(bill, channelName, "", 102);
    }

    @JavascriptInterface
    public void signDeductWithChannel(String bill, String channelName, String optExtraParam) {
        startSignDeductWithChannel(bill, channelName, optExtraParam, 108);
    }


    @JavascriptInterface
    public void startInvitationInfoPage(String userId, String phoneMd5, String shareId, int[] allowedChannels, String inviterName) {
        runOnMainThread(new InvitationInfoPageAction(activity, userId, phoneMd5, shareId, allowedChannels, inviterName));
    }

    @JavascriptInterface
    public void startNavigation(double[] fromLonLat, double[] toLonLat) {
        runOnMainThread(new NavigationAction(activity, fromLonLat, toLonLat));
    }


    @JavascriptInterface
    public void startShare(String title, String description, String link, int[] channels, String desensitizationNumber, String locationAddress) {
        runOnMainThread(new ShareAction(activity, title, description, link, channels, desensitizationNumber, locationAddress));
    }

    @JavascriptInterface
    public void startSharePrivacyPage(String desensitizationNumber) {
        runOnMainThread(new SharePrivacyPageAction(activity));
    }

    @JavascriptInterface
    public void startShareWithDefaultPermission(String title, String description, String link, int[] channels, String desensitizationNumber, String locationAddress, int[] defaultPermissions) {
        runOnMainThread(new ShareWithDefaultPermissionAction(activity, title, description, link, channels, desensitizationNumber, locationAddress, defaultPermissions));
    }

    @JavascriptInterface
    public void startSharingInfoPage(String userId, String phoneMd5, String shareId, int[] allowedChannels, String locationAddress, boolean isOnline, String lastUpdateTime, String desensitizationNumber) {
        runOnMainThread(new SharingInfoPageAction(activity, userId, phoneMd5, shareId, allowedChannels, locationAddress, isOnline, lastUpdateTime, desensitizationNumber));
    }

    @JavascriptInterface
    public boolean supportChannelDeduct(String channelName) {
        // A null channel name returns false without querying PaymentManager.
        return checkNonNull(channelName, "supportChannelDeduct channelName") ? supportChannelDeductImpl(channelName) : false;
    }

    @JavascriptInterface
    public boolean supportChannelPay() {
        return PaymentManager.getInstance(this.appContext).supportChannelPay(this.appContext, "");
    }

    @JavascriptInterface
    public boolean supportChannelPayV2(String channelName) {
        // This checks a named channel; supportChannelPay passes an empty name instead.
        return checkNonNull(channelName, "supportChannelPay channelName") ? supportChannelPayForOrder(channelName) : false;
    }

    @JavascriptInterface
    public boolean supportSignDeduct(String channelName) {
        return checkNonNull(channelName, "supportSignDeduct channelName") ? supportChannelSignDeductImpl(channelName) : false;
    }

    /**
     * Requests an auth token of type "weblogin:" followed by the URL. The account used comes from
     * ExtraAccountManager, not from the constructor. notifyAuthFailure is false, so AccountManager
     * posts no notification if login is needed, and the null handler delivers SsoAuthTokenCallback
     * on the main thread.
     */
    public void updateSSOUrl(String url) {
        if (this.activity != null) {
            Log.v("WebAPPInterface", "updateSSOURL: " + url);
            String authTokenType = "weblogin:" + url;
            Account activeAccount = ExtraAccountManager.getXiaomiAccount(this.activity);
            if (activeAccount != null) {
                AccountManager accountManager = AccountManager.get(this.activity);
                accountManager.getAuthToken(activeAccount, authTokenType, (Bundle)null, false, new SsoAuthTokenCallback(this), (Handler)null);
            }

        }
    }

    private void notifyShareMessagesResult(boolean result, String messages) {
        // Task results reach a view only while its current URL passes urlFilter. With no filter,
        // as with the WebView constructor, every URL passes.
        if (this.webView != null && this.isUrlAllowed(this.webView.getUrl())) {
            this.webView.loadUrl(String.format("javascript:window.SHARE_SDK_PULL_MESSAGE_CALLBACK(%s, '%s')", result, escapeJsString(messages)));
        }

        if (this.hybridView != null && this.isUrlAllowed(this.hybridView.getUrl())) {
            this.hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_PULL_MESSAGE_CALLBACK(%s, '%s')", result, escapeJsString(messages)));
        }

    }

    void chooseContactsImpl(String contact, int maxChoices) {
        // Starts the picker with request code 104 (CHOOSE_CONTACTS_REQUEST_CODE). "extra_data" is
        // always set, and "extra_count" only when a limit other than -1 was given.
        Intent intent = new Intent(this.activity, ContactPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_data", contact);
        if (maxChoices != -1) {
            bundle.putInt("extra_count", maxChoices);
        }

        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 104);
    }

    private void notifyFidResult(boolean result, String message) {
        // The message is escaped because it can carry exception text with quotes or line breaks.
        if (this.webView != null && this.isUrlAllowed(this.webView.getUrl())) {
            this.webView.loadUrl(String.format("javascript:window.BRIVATOR_GET_FID_CALLBACK(%s, '%s')", result, escapeJsString(message)));
        }

        if (this.hybridView != null && this.isUrlAllowed(this.hybridView.getUrl())) {
            this.hybridView.loadUrl(String.format("javascript:window.BRIVATOR_GET_FID_CALLBACK(%s, '%s')", result, escapeJsString(message)));
        }

    }

    private void notifyReceivedInvitationsResult(boolean result, String receivedInvitationsJson) {
        // The invitation JSON is embedded as a quoted string literal, so the page parses it
        // itself.
        if (this.webView != null && this.isUrlAllowed(this.webView.getUrl())) {
            this.webView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_RECEIVED_INVITATION_CALLBACK(%s, '%s')", result, escapeJsString(receivedInvitationsJson)));
        }

        if (this.hybridView != null && this.isUrlAllowed(this.hybridView.getUrl())) {
            this.hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_RECEIVED_INVITATION_CALLBACK(%s, '%s')", result, escapeJsString(receivedInvitationsJson)));
        }

    }

    private boolean isUrlAllowed(String url) {
        // A missing filter allows every URL; otherwise UrlInterceptor.isTrustedUrl decides.
        return this.urlFilter == null || this.urlFilter.isTrustedUrl(url);
    }

    // Escapes a value so it can be placed inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Null passes through unchanged, and the callers then format it as the text null. Only
        // backslash, single quote, line feed and carriage return are rewritten; for example a'b\c
        // becomes a\'b\\c. The mapping is per character, so the order of the cases does not
        // matter.
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        for (int index = 0; index < value.length(); index++) {
            char ch = value.charAt(index);
            switch (ch) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\'':
                    builder.append("\\'");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                default:
                    builder.append(ch);
                    break;
            }
        }
        return builder.toString();
    }

    private void notifySecuritySignatureResult(boolean result, String signatureOrError) {
        if (this.webView != null && this.isUrlAllowed(this.webView.getUrl())) {
            // The signature text from GetSecuritySignatureTask contains line breaks from
            // Base64.DEFAULT. escapeJsString turns them into \n sequences so the literal stays on
            // one line.
            this.webView.loadUrl(String.format("javascript:window.BRIVATOR_GET_SECURITY_DEVICE_SIGNATURE_CALLBACK(%s, '%s')", result, escapeJsString(signatureOrError)));
        }

        if (this.hybridView != null && this.isUrlAllowed(this.hybridView.getUrl())) {
            this.hybridView.loadUrl(String.format("javascript:window.BRIVATOR_GET_SECURITY_DEVICE_SIGNATURE_CALLBACK(%s, '%s')", result, escapeJsString(signatureOrError)));
        }

    }

    private void notifySentInvitationsResult(boolean result, String sentInvitationsJson) {
        // The payload goes through the same URL check and escaping as the received-invitations
        // result.
        if (this.webView != null && this.isUrlAllowed(this.webView.getUrl())) {
            this.webView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_SENT_INVITATION_CALLBACK(%s, '%s')", result, escapeJsString(sentInvitationsJson)));
        }

        if (this.hybridView != null && this.isUrlAllowed(this.hybridView.getUrl())) {
            this.hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_SENT_INVITATION_CALLBACK(%s, '%s')", result, escapeJsString(sentInvitationsJson)));
        }

    }

    private void notifyAcceptInvitationResult(boolean result, String message) {
        // The accept outcome goes only to views whose current URL passes the filter.
        if (this.webView != null && this.isUrlAllowed(this.webView.getUrl())) {
            this.webView.loadUrl(String.format("javascript:window.SHARE_SDK_ACCEPT_INVITATION_CALLBACK(%s, '%s')", result, escapeJsString(message)));
        }

        if (this.hybridView != null && this.isUrlAllowed(this.hybridView.getUrl())) {
            this.hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_ACCEPT_INVITATION_CALLBACK(%s, '%s')", result, escapeJsString(message)));
        }

    }

    private void refreshUserInfo() {
        // Starts both queries with the activity as context. Callers check that it is set first, or
        // run while the page is open.
        UserInfoQueryLauncher.startQueryMemberInfo(this.activity);
        UserInfoQueryLauncher.startQueryCloudQuota(this.activity);
    }

    /**
     * Only null fails; an empty string passes, unlike checkNonEmpty.
     */
    private boolean checkNonNull(String value, String name) {
        if (value == null) {
            XLogger.loge("WebAPPInterface", name + " must be nonnull");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the account name, or an empty string after release or when no account was given.
     */
    private String getUUIDImpl() {
        Log.v("WebAPPInterface", "getUUIDImpl");
        return  account != null ? account.name : "" ;
    }


    private void showNetErrorDialog() {
        Log.v(LOG_TAG, "showNetErrorAlertDialogImpl");
        if (activity == null) {
            return;
        }
        // The dialog is not cancelable, so back presses and outside touches do not close it.
        // Closing is left to the two listeners, and both receive this instance.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false).setTitle(R.string.brivator_member_net_error_alert_title).setMessage(
                R.string.brivator_member_net_error_alert_message);
        builder.setPositiveButton(android.R.string.ok, new NetErrorDialogButtonListener(this));
        builder.setOnKeyListener(new NetErrorDialogKeyListener(this));
        builder.show();
    }


    /**
     * Matches Locale.toString output of the form language_COUNTRY. zh_CN and zh_TW pass through,
     * and every other locale, en_US included, maps to "en"; for example fr_FR gives "en". Returns
     * null once the activity has been released.
     */
    private String getLocaleImpl() {
        String ret = null;
        if (activity != null) {
            Log.v(LOG_TAG, "getLocaleImpl");
            Locale locale = activity.getResources().getConfiguration().locale;
            String locateStr = locale.toString();
            if ("zh_CN".equals(locateStr)) {
                ret = "zh_CN";
            } else if ("zh_TW".equals(locateStr)) {
                ret = "zh_TW";
            } else if ("en_US".equals(locateStr)) {
                ret = "en";
            } else {
                ret = "en";
            }
        }
        return ret;
    }

    private void cancelAllTasks() {
        // Clearing the handler first ensures no queued action runs against the references nulled
        // below. cancel(true) may interrupt running work, and a cancelled AsyncTask skips
        // onPostExecute, so no callback arrives after release.
        this.removeCallbacks();
        if (this.loadingTask != null) {
            this.loadingTask.cancel(true);
        }

        if (this.ssoUrlTask != null) {
            this.ssoUrlTask.cancel(true);
        }

        if (this.fidTask != null) {
            this.fidTask.cancel(true);
        }

        if (this.securitySignatureTask != null) {
            this.securitySignatureTask.cancel(true);
        }

        if (this.sentInvitationTask != null) {
            this.sentInvitationTask.cancel(true);
        }

        if (this.receivedInvitationTask != null) {
            this.receivedInvitationTask.cancel(true);
        }

        if (this.acceptInvitationTask != null) {
            this.acceptInvitationTask.cancel(true);
        }

        if (this.shareMessagesTask != null) {
            this.shareMessagesTask.cancel(true);
        }

        // Clearing these references turns later callbacks and bridge calls into no-ops wherever
        // they check for null.
        this.activity = null;
        this.account = null;
        this.webView = null;
        this.hybridView = null;
    }



    /**
     * Boxes each value in array order; an empty array gives an empty list.
     */
    private ArrayList<Integer> toIntegerList(int[] ints) {
        ArrayList<Integer> result = new ArrayList();
        int[] values = ints;
        int count = ints.length;

        for(int index = 0; index < count; ++index) {
            int element = values[index];
            result.add(element);
        }

        return result;
    }

    /**
     * The bill must be JSON with a nested "order" object. A parse failure shows the pay-order
     * error toast and stops.
     */
    private void payOrder(String bill){
        JSONObject json;
        JSONObject order = null;
        try {
            json = new JSONObject(bill);
            order = json.getJSONObject(KEY_ORDER);
            json.optLong(KEY_YEARLY_PACKAGE_EXPIRE_TIME);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException in buyYearPackage", e);
            if (activity != null) {
                Toast.makeText(activity, R.string.brivator_member_pay_order_error_toast, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (order != null){
            // Every occurrence of the user id in the bill text is replaced with its half-masked
            // form. This copy is used only for the log line further down.
            String userId = order.optString(KEY_USER_ID);
            if (!TextUtils.isEmpty(userId)) {
                String privacyContent = StringMasker.maskHalf(userId);
                bill = bill.replace(userId, privacyContent);
            }

            // When both the id and the account are present, the id must equal the account name. A
            // different id shows the account-mismatch toast.
            if (!TextUtils.isEmpty(userId) && account != null) {
                if (TextUtils.equals(userId, account.name)) {
                    order.optString(KEY_ORDER_ID);
                    long orderFee = order.optLong(KEY_ORDER_FEE);
                    Log.d(LOG_TAG, "order fee:" + orderFee);
                } else {
                    if (activity != null) {
                        Toast.makeText(
                                activity,
                                R.string.brivator_member_pay_miid_error_toast,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        Log.v(LOG_TAG, "payOrderImpl: " + bill);
        // The order object's JSON text is the payment extra, sent with PAY_REQUEST_CODE and a
        // PayResultCallback bound to the activity.
        String extra = order.toString();
        if (!TextUtils.isEmpty(extra)) {
            if (activity != null) {
                PaymentManager.getInstance(activity).payForOrder(activity, PAY_REQUEST_CODE, extra, new PayResultCallback(activity), null);
            }
        }
    }

    /**
     * These two fields are set only by the HybridView constructor below.
     */
    HybridView hybridView;
    private UrlInterceptor urlFilter;

    /**
     * Constructor for a HybridView. urlFilter may be null, in which case isUrlAllowed accepts
     * everything.
     */
    public WebAPPInterface(Activity activity, Account account, HybridView hybridView, UrlInterceptor urlFilter) {
        urlCache = new ConcurrentHashMap();
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.account = account;
        this.hybridView = hybridView;
        this.urlFilter = urlFilter;
        this.mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shared by signDeduct and signDeductWithChannel, which differ only in the extra parameter and
     * request code. Any failed check is logged and the call returns without telling the page.
     */
    private void startSignDeductWithChannel(String bill, String channelName, String optExtraParam, int requestCode) {
        String order = getOrderString(bill);
        if (checkNonEmpty(order, "signDeductWithChannelImpl order")) {
            if (checkNonNull(channelName, "signDeductWithChannelImpl channelName")) {
                if (checkNonNull(optExtraParam, "signDeductWithChannelImpl optExtraParam")) {
                    runOnMainThread(new SignDeductWithChannelAction(activity, order, channelName, optExtraParam, requestCode));
                }
            }
        }
    }

    /**
     * The inverse of getChannelTypeCode: 1000, 1001 and 1002 map to the pay, sign and sign-deduct
     * channel types with request codes 109, 110 and 111. Any other value returns null.
     */
    private ChannelInfo getChannelInfo(int channelTypeCode) {
        ChannelInfo channelInfo = null;
        switch(channelTypeCode) {
            case 1000:
                channelInfo = new ChannelInfo(PaymentManager.ChannelType.MIBI_CHANNELS_PAY, QUERY_PAY_CHANNELS_REQUEST_CODE);
                break;
            case 1001:
                channelInfo = new ChannelInfo(PaymentManager.ChannelType.MIBI_CHANNELS_SIGN, QUERY_SIGN_CHANNELS_REQUEST_CODE);
                break;
            case 1002:
                channelInfo = new ChannelInfo(PaymentManager.ChannelType.MIBI_CHANNELS_SIGN_DEDUCT, QUERY_SIGN_DEDUCT_CHANNELS_REQUEST_CODE);
        }

        return channelInfo;
    }

    /**
     * 109 maps to 1000, 110 to 1001, 111 to 1002, and anything else to -1. onActivityResult only
     * passes 109–111.
     */
    private int getChannelTypeCode(int requestCode) {
        int channelTypeCode = -1;
        switch(requestCode) {
            case 109:
                channelTypeCode = 1000;
                break;
            case 110:
                channelTypeCode = 1001;
                break;
            case 111:
                channelTypeCode = 1002;
        }

        return channelTypeCode;
    }

    private void payForOrderWithChannelImpl(String bill, String channelName, boolean isActivity, String optExtraParam) {
        // Requires a non-empty order and non-null channel and extra before posting the action;
        // each failed check is only logged.
        String order = getOrderString(bill);
        if (checkNonEmpty(order, "payForOrderWithChannel order")) {
            if (checkNonNull(channelName, "payForOrderWithChannel channelName")) {
                if (checkNonNull(optExtraParam, "payForOrderWithChannel optExtraParam")) {
                    runOnMainThread(new PayForOrderWithChannelAction(activity, order, channelName, isActivity, optExtraParam));
                }
            }
        }
    }

    private void showPromotionPage(String url) {
        Uri uri;
        Intent intent;
        Log.v("WebAPPInterface", "showPromotionActivityImpl: " + url);
        // An empty URL, or a released activity, does nothing. Any exception from parsing or
        // starting, such as no app handling the URI, is logged rather than thrown to the page.
        if (!TextUtils.isEmpty(url) && this.activity != null) {
            try {
                uri = Uri.parse(url);
                intent = new Intent("android.intent.action.VIEW", uri);
                this.activity.startActivity(intent);
            } catch (Exception e) {
                Log.e("WebAPPInterface", "Exception when try open url", e);
            }

        }
    }


    /**
     * setShareTools must be called, with a Weixin API present, before any share call. Otherwise
     * the IllegalStateException propagates out of the bridge method.
     */
    private void checkShareTools() {
        if (this.shareTools == null || this.shareTools.getWeixinApi() == null) {
            throw new IllegalStateException("mShareTools not initialized : " + this.shareTools);
        }
    }

    private void getUrlAndSSOLoadImpl(String url, boolean sso) {
        // The URL check comes before the activity check, so a disallowed URL is rejected even
        // after release.
        if (!this.isUrlAllowed(url)) {
            Log.w("WebAPPInterface", "getUrlAndSSOLoadImpl: url not allowed");
            return;
        }
        if (this.activity != null) {
            Log.v("WebAPPInterface", "getUrlAndSSOLoadImpl: " + url);
            // A cached URL with sso true refreshes the token for the cached value, then loads the
            // original URL into the HybridView. Every other case starts SsoUrlLoadTask with the
            // account name and the URL.
            if (this.urlCache.containsKey(url) && sso) {
                Log.d("WebAPPInterface", "url cached:" + this.urlCache.get(url));
                this.updateSSOUrl(this.urlCache.get(url));
                if (this.hybridView != null) {
                    this.hybridView.loadUrl(url);
                } else {
                    Log.d("WebAPPInterface", "context == null :" + this.urlCache.get(url));
                }

            } else {
                WebAPPInterface.this.ssoUrlTask = new SsoUrlLoadTask(this, url, sso);
                // This line requires the account to be non-null; the activity check above does not
                // cover it.
                Pair<String, String> pair = new Pair(WebAPPInterface.this.account.name, url);
                WebAPPInterface.this.ssoUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pair);
            }
        }
    }

    @JavascriptInterface
    public void chooseContacts(String contact, int maxChoices) {
        chooseContactsImpl(contact, maxChoices);
    }

    private String getOrderString(String bill) {
        // Malformed JSON or a missing "order" key returns null. The callers' checkNonEmpty treats
        // that as a rejection.
        try {
            JSONObject json = new JSONObject(bill);
            return json.getString(KEY_BILL);
        } catch (JSONException e) {
            XLogger.info(LOG_TAG, "getOrderString()", e);
            return null;
        }
    }

    private void loadSSOUrlImpl(String url) {
        Log.v("WebAPPInterface", "loadSSOUrlImpl: " + url);
        if (!this.isUrlAllowed(url)) {
            Log.w("WebAPPInterface", "loadSSOUrlImpl: url not allowed");
            return;
        }
        // The token is refreshed before the page loads. With only a WebView present, only the
        // token refresh happens.
        this.updateSSOUrl(url);
        if (this.hybridView != null) {
            this.hybridView.loadUrl(url);
        }

    }

    private boolean supportChannelPayForOrder(String channelName) {
        // The named channel is passed through unchanged, unlike supportChannelPay, which passes an
        // empty name.
        return PaymentManager.getInstance(this.appContext).supportChannelPay(this.appContext, channelName);
    }

    private boolean supportChannelDeductImpl(String channelName) {
        return PaymentManager.getInstance(this.appContext).supportChannelDeduct(this.appContext, channelName);
    }

    private boolean supportChannelSignDeductImpl(String channelName) {
        return PaymentManager.getInstance(this.appContext).supportSignDeduct(this.appContext, channelName);
    }

    /**
     * Pairs the payment channel type with the request code that onActivityResult later receives
     * for that query.
     */
    class ChannelInfo {
        final PaymentManager.ChannelType channelType;
        final int requestCode;

        public ChannelInfo(PaymentManager.ChannelType channelType, int requestCode) {
            this.channelType = channelType;
            this.requestCode = requestCode;
        }
    }

    private boolean checkNonEmpty(String value, String name) {
        // Both null and "" fail, so it is stricter than checkNonNull.
        if (TextUtils.isEmpty(value)) {
            XLogger.loge("WebAPPInterface", name + " must be nonempty");
            return false;
        } else {
            return true;
        }
    }



    private String getHashDeviceInfoImpl() {
        // Hashes the device info string with HashUtil; returns null once the activity has been
        // released.
        return activity == null ? null : HashUtil.hash(DeviceInfoUtil.getDeviceInfo(activity));
    }

    private void doDeductSignatureImpl(String bill) {
        String orderInfo = getOrderString(bill);
        if (checkNonEmpty(orderInfo, "doDeductSignature order")) {
            // Level 2 is Log.VERBOSE. The check skips building the log string when verbose logging
            // is off.
            if (Log.isLoggable("WebAPPInterface", 2)) {
                Log.v("WebAPPInterface", "doDeductSignature(), order:" + orderInfo);
            }

            if (this.activity != null) {
                PaymentHandler payment = PaymentManager.getInstance(this.activity);
                Bundle bundle = new Bundle();
                bundle.putInt("deductRequestCode", DEDUCT_REQUEST_CODE);
                // Signing runs only inside BrivaTorHybridActivity; any other host does nothing,
                // and the page gets no reply. DEDUCT_REQUEST_CODE is used both as the request code
                // and as the "deductRequestCode" bundle value.
                if (this.activity instanceof BrivaTorHybridActivity) {
                    payment.signDeduct((BrivaTorHybridActivity)this.activity, DEDUCT_REQUEST_CODE, orderInfo, null, bundle);
                }
            }

        }
    }

    private void callWeixinApiImpl(int scene, String title, String url) {
        if (this.frequencyGuard.isTooFrequent()) {
            XLogger.error("WebAPPInterface", "frequent calling of callWeixinApi %s, ignored", title);
        } else {
            // The call is marked before checkShareTools, so a call that then throws still counts
            // toward the frequency limit.
            this.frequencyGuard.markCalled();
            this.checkShareTools();
            this.shareTools.getWeixinApi().callApi(scene, title, url);
        }
    }


    private int addShortcutImpl() {
        // Checks run in order: user mode 1 or a config flag that disables shortcuts returns -1,
        // and an existing shortcut returns 0. Only when all checks pass is a shortcut created, a
        // preference stored and a stat event recorded, returning 1.
        if (Build.getUserMode() == 1) {
            return -1;
        } else if (ConfigManager.getInstance().loadConfig(this.appContext).isShortcutDisabled()) {
            return -1;
        } else if (ShortcutHelper.hasBrivatorShortcut(this.appContext)) {
            return 0;
        } else {
            ShortcutHelper.createShortcut(this.appContext);
            CloudServicePrefs.setBoolean(this.appContext, "never_show_add_shortcut_view", true);
            StatReporter.recordEvent("category_short_cut_by_h5", "add");
            return 1;
        }
    }

    private void deductWithChannelImpl(String bill, String channelName, String optExtraParam) {
        // Same checks as the other channel flows; the deduct action takes no boolean flag.
        String order = getOrderString(bill);
        if (checkNonEmpty(order, "deductWithChannel order")) {
            if (checkNonNull(channelName, "deductWithChannel channelName")) {
                if (checkNonNull(optExtraParam, "deductWithChannel optExtraParam")) {
                    runOnMainThread(new DeductWithChannelAction(activity, order, channelName, optExtraParam));
                }
            }
        }
    }

    /**
     * Holds the interface weakly so a pending task does not keep it alive. On failure the message
     * is prefixed text plus the exception message. Only the four listed checked exceptions are
     * caught.
     */
    private static class PullShareMessagesTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<WebAPPInterface> interfaceRef;
        private String userId;
        private String phoneMd5;
        private int timestamp;

        public PullShareMessagesTask(WebAPPInterface webAppInterface, String userId, String phoneMd5, int timestamp) {
            this.interfaceRef = new WeakReference(webAppInterface);
            this.userId = userId;
            this.phoneMd5 = phoneMd5;
            this.timestamp = timestamp;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... params) {
            Pair resultPair;
            try {
                // Runs on the executor thread. The returned messages string is passed to the page
                // unparsed.
                String messages = CommonShareApi.getMessages(this.userId, this.phoneMd5, this.timestamp);
                resultPair = new Pair(true, messages);
                return resultPair;
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                XLogger.loge("WebAPPInterface", e);
                String msg = "error when pull share messages: " + e.getMessage();
                resultPair = new Pair(false, msg);
                return resultPair;
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> resultPair) {
            super.onPostExecute(resultPair);
            WebAPPInterface webAppInterface = this.interfaceRef.get();
            // A collected interface means the page is gone, so the result is dropped.
            if (webAppInterface != null) {
                webAppInterface.notifyShareMessagesResult(resultPair.first, resultPair.second);
            }

        }
    }

    /**
     * Same pattern as PullShareMessagesTask, but it sends the invitation id, secret and extra to
     * CommonShareApi.acceptInvitation.
     */
    private static class AcceptInvitationTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<WebAPPInterface> interfaceRef;
        private String invitationId;
        private String invitationSecret;
        private String invitationExtra;


        public AcceptInvitationTask(WebAPPInterface webAppInterface, String invitationId, String invitationSecret, String invitationExtra) {
            this.interfaceRef = new WeakReference(webAppInterface);
            this.invitationId = invitationId;
            this.invitationSecret = invitationSecret;
            this.invitationExtra = invitationExtra;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... params) {
            String messages;
            Pair resultPair;
            try {
                messages = CommonShareApi.acceptInvitation(this.invitationId, this.invitationSecret, this.invitationExtra);
                resultPair = new Pair(true, messages);
                return resultPair;
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                XLogger.loge("WebAPPInterface", e);
                messages = "error when accept invitation: " + e.getMessage();
                resultPair = new Pair(false, messages);
                return resultPair;
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> resultPair) {
            super.onPostExecute(resultPair);
            WebAPPInterface webAppInterface = this.interfaceRef.get();
            if (webAppInterface != null) {
                webAppInterface.notifyAcceptInvitationResult(resultPair.first, resultPair.second);
            }

        }
    }

    /**
     * Fetches the received-invitation JSON for the user, phone hash and timestamp; a failure gives
     * false plus an error text.
     */
    private static class GetReceivedInvitationsTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<WebAPPInterface> interfaceRef;
        private String userId;
        private String phoneMd5;
        private int timestamp;

        public GetReceivedInvitationsTask(WebAPPInterface webAppInterface, String userId, String phoneMd5, int timestamp) {
            this.interfaceRef = new WeakReference(webAppInterface);
            this.userId = userId;
            this.phoneMd5 = phoneMd5;
            this.timestamp = timestamp;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... params) {
            Pair resultPair;
            try {
                String receivedInvitationsJson = CommonShareApi.getReceivedInvitations(this.userId, this.phoneMd5, this.timestamp);
                resultPair = new Pair(true, receivedInvitationsJson);
                return resultPair;
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                XLogger.loge("WebAPPInterface", e);
                String msg = "error when get received invitation list: " + e.getMessage();
                resultPair = new Pair(false, msg);
                return resultPair;
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> resultPair) {
            super.onPostExecute(resultPair);
            WebAPPInterface webAppInterface = this.interfaceRef.get();
            if (webAppInterface != null) {
                webAppInterface.notifyReceivedInvitationsResult(resultPair.first, resultPair.second);
            }

        }
    }

    /**
     * location carries the share id and secret bundled by getSDKSentInvitationList.
     */
    private static class GetSentInvitationsTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<WebAPPInterface> interfaceRef;
        private String userId;
        private String phoneMd5;
        private int timestamp;
        private ResourceId location;

        public GetSentInvitationsTask(WebAPPInterface webAppInterface, String userId, String phoneMd5, int timestamp, ResourceId location) {
            this.interfaceRef = new WeakReference(webAppInterface);
            this.userId = userId;
            this.phoneMd5 = phoneMd5;
            this.timestamp = timestamp;
            this.location = location;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... params) {
            Pair resultPair;
            try {
                String sentInvitationsJson = CommonShareApi.getSentInvitations(this.userId, this.phoneMd5, this.timestamp, this.location);
                resultPair = new Pair(true, sentInvitationsJson);
                return resultPair;
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                XLogger.loge("WebAPPInterface", e);
                String msg = "error when get sent invitation list: " + e.getMessage();
                resultPair = new Pair(false, msg);
                return resultPair;
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> resultPair) {
            super.onPostExecute(resultPair);
            WebAPPInterface webAppInterface = this.interfaceRef.get();
            if (webAppInterface != null) {
                webAppInterface.notifySentInvitationsResult(resultPair.first, resultPair.second);
            }

        }
    }

    private static class GetSecuritySignatureTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<WebAPPInterface> interfaceRef;

        public GetSecuritySignatureTask(WebAPPInterface webAppInterface) {
            this.interfaceRef = new WeakReference(webAppInterface);
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... params) {
            Boolean success = false;
            String tag = "getSignature exception, ";

            // A null input returns false with the text 'data cannot be null', quotes included, and
            // never reaches the signer.
            if (params[0] == null) {
                return new Pair<>(success, "'data cannot be null'");
            }

            String signature;
            try {
                // The string is encoded with the platform default charset, signed, and then
                // Base64-encoded with DEFAULT flags, which insert line breaks.
                signature = Base64.encodeToString(SecurityDeviceSigner.sign(params[0].getBytes()), Base64.DEFAULT);
                return new Pair<>(true, signature);
            } catch (RemoteException e) {
                signature = tag + e.getMessage();
            } catch (InterruptedException e) {
                //恢复中断状态
                Thread.currentThread().interrupt();
                signature = tag + e.getMessage();
            } catch (SecurityDeviceSigner.SignException e) {
                signature = tag + e.toString();
            }

            // Each failure path falls through to here and reports false with the tag plus the
            // exception detail.
            XLogger.loge(signature);
            return new Pair<>(success, signature);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> resultPair) {
            WebAPPInterface webAppInterface = this.interfaceRef.get();
            if (webAppInterface != null) {
                webAppInterface.notifySecuritySignatureResult(resultPair.first, resultPair.second);
            }

        }
    }

    /**
     * Reads the interface in the background to get appContext. If the interface has already been
     * collected, it reports false with an explanatory tag.
     */
    private static class GetFidTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        private WeakReference<WebAPPInterface> interfaceRef;

        public GetFidTask(WebAPPInterface webAppInterface) {
            this.interfaceRef = new WeakReference(webAppInterface);
        }

        @Override
        protected Pair<Boolean, String> doInBackground(Void... params) {
            String tag = "getFid exception, ";
            WebAPPInterface webAppInterface = this.interfaceRef.get();
            if (webAppInterface != null) {
                try {
                    // Returns the fid field of the find-device info; the two caught exceptions
                    // become a false result.
                    String result = FindDeviceStatusManager.obtain(webAppInterface.appContext).getFindDeviceInfo().fid;
                    return new Pair<>(true, result);
                } catch (InterruptedException e) {
                    //恢复中断状态
                    Thread.currentThread().interrupt();
                    tag = tag + e.getMessage();
                } catch (RemoteException e) {
                    tag = tag + e.getMessage();
                }
            } else {
                tag = tag + " WebAPPInterface weakReference get null";
            }

            XLogger.loge(tag);
            return new Pair<>(false, tag);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> resultPair) {
            WebAPPInterface webAppInterface = this.interfaceRef.get();
            if (webAppInterface != null) {
                webAppInterface.notifyFidResult(resultPair.first, resultPair.second);
            }

        }
    }
}
