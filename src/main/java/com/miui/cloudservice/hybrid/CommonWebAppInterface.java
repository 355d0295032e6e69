/*
 * Connects a hybrid web page to native Android features: the page calls the JavascriptInterface
 * methods, which answer directly (locale, account name, package state, payment support), post UI
 * actions through a main-looper handler, or start background AsyncTasks. Results go back to the
 * page by loading "javascript:window.NAME(...)" URLs into the two hosted views; the task-result
 * callbacks are sent only when the view's current URL passes the URL interceptor. For
 * pay-for-order, payForOrderV2 saves the order and its extra under payLock and asks for pay
 * channels, and onRequestPayChannels later reads that pair back to show the channel dialog. Other
 * payment and share flows come back through the request codes handled in onActivityResult. destroy
 * should run when the page goes away: it drops pending UI posts, cancels the tasks and clears the
 * activity, account and view references.
 */
package com.miui.cloudservice.hybrid;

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
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.cloudcontrol.ConfigManager;
import com.miui.cloudservice.contacts.ContactPickerActivity;
import com.miui.cloudservice.provider.PayResultCallback;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.task.CommonShareApi;
import com.miui.cloudservice.ui.BrivaTorHybridActivity;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.ShortcutHelper;
import com.miui.cloudservice.util.StringMasker;
import com.miui.cloudservice.util.TaskExecutors;

import app.resource.ResourceId;
import app.sync.util.PackageInfoUtil;
import app.telephony.DeviceIdProvider;

import sdk.cloud.base.crypto.EncryptionException;
import vendor.cloud.common.hash.HashUtils;
import sdk.cloud.service.exception.BillException;
import vendor.cloud.security.signature.SignatureUtils;
import vendor.payment.client.PaymentHandler;
import vendor.payment.client.PaymentManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.os.Build;
import miui.telephony.exception.IllegalDeviceException;

import miuix.hybrid.HybridView;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebAppInterface {
    private static final String TAG = "CommonWebAPPInterface";
    /**
     * Request codes 106 to 111 are matched in onActivityResult. Codes 109 to 111 also map to and
     * from the page's channel type numbers 1000 to 1002 through channelInfoForType and
     * toChannelType. Other codes used here (101 to 105 and 2001 to 2004) appear as literals at
     * their call sites.
     */
    private static final int REQUEST_CODE_PAY_FOR_ORDER_WITH_CHANNEL = 106;
    private static final int REQUEST_CODE_DEDUCT_WITH_CHANNEL = 107;
    private static final int REQUEST_CODE_SIGN_DEDUCT_WITH_CHANNEL = 108;
    private static final int REQUEST_CODE_REQUEST_PAY_CHANNELS = 109;
    private static final int REQUEST_CODE_REQUEST_SIGN_CHANNELS = 110;
    private static final int REQUEST_CODE_REQUEST_SIGN_DEDUCT_CHANNELS = 111;

    /**
     * Receives every native-to-page callback through loadUrl and is the view SSO pages load into;
     * release sets it to null, which turns later callbacks into no-ops.
     */
    HybridView hybridView;
    /**
     * Second callback target. Every notify method checks it for null before loading a script URL
     * into it.
     */
    private WebView webView;
    /**
     * Handler bound to the main looper so actions posted from JavaScript threads run on the UI
     * thread. postToUi and detachHandler both lock on this object, so a post cannot slip in
     * between the removal of queued messages and the field being set to null.
     */
    public Handler uiHandler;
    protected PayFlowController shareCallback;

    String cachedData;

    /**
     * Maps a page URL to a cached SSO value. preProcessUrl treats a key as cached only when its
     * value is non-empty, while loadUrlWithSso checks only for the key. A concurrent map is used
     * because JavaScript threads and task callbacks can reach it at the same time.
     */
    ConcurrentHashMap<String, String> urlCache = new ConcurrentHashMap<String, String>();

    /**
     * Each task field holds only the most recent task of its kind so release can cancel it. A new
     * call overwrites the field, so an earlier task of the same kind keeps running and is not
     * cancelled by release.
     */
    private AsyncTask<Pair<String, Boolean>, Void, Integer> deductCheckTask;
    private AsyncTask<Pair<String, String>, Void, String> getUrlTask;
    private GetFidTask getFidTask;
    private SecurityDeviceSignatureTask signatureTask;
    private SentInvitationListTask sentInvitationTask;
    private ReceivedInvitationListTask receivedInvitationTask;
    private AcceptInvitationTask acceptInvitationTask;
    private PullShareMessagesTask pullShareTask;

    /** payForOrderV2 保存的订单与附加信息 */
    private volatile String payOrderJson = null;
    /**
     * Written and read as a pair under payLock, so onRequestPayChannels never sees an order from
     * one payForOrderV2 call together with the extra from another.
     */
    private volatile String payOrderExtra = null;
    private final Object payLock = new Object();

    /**
     * Application context. It is not cleared by release, so the package, payment-support and fid
     * queries still work after destroy.
     */
    private Context appContext;

    /**
     * Cleared by release. Most entry points check it for null and return early.
     */
    Activity activity;
    private Account account;
    /** 过滤不安全的 url */
    private UrlInterceptor hostPermissions;

    /**
     * The handler is created on the main looper whatever thread runs the constructor. The
     * application context is taken once here and kept for the life of the object.
     */
    public CommonWebAppInterface(Activity activity, Account account,
        HybridView hybridView, UrlInterceptor hostPermissions) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.account = account;
        this.hybridView = hybridView;
        this.hostPermissions = hostPermissions;
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * A null interceptor allows everything. Used to gate loadSsoPage and the callbacks that return
     * task results to the page.
     */
    private boolean isUrlAllowed(String url) {
        return hostPermissions == null || hostPermissions.isTrustedUrl(url);
    }

    /**
     * Only zh_CN and zh_TW are passed through; every other locale, en_US included, becomes "en".
     * For example, fr_FR gives "en" and zh_TW gives "zh_TW". Returns null once the activity has
     * been released.
     */
    private String resolveLocale() {
        if (activity == null) {
            return null;
        }
        Log.v(TAG, "getLocaleImpl");
        String locale = activity.getResources().getConfiguration().locale.toString();
        String result = "en";
        if ("zh_CN".equals(locale)) {
            result = "zh_CN";
        } else if ("zh_TW".equals(locale)) {
            result = "zh_TW";
        } else if ("en_US".equals(locale)) {
            result = "en";
        }
        return result;
    }

    /**
     * Returns an empty string rather than null when no account is set or after release.
     */
    private String resolveAccountName() {
        Log.v(TAG, "getUUIDImpl");
        return account != null ? account.name : "";
    }

    public void setShareCallback(PayFlowController shareCallback) {
        this.shareCallback = shareCallback;
    }

    /**
     * Hashes the device identifier before handing it to the page. Returns null when the activity
     * has been released or when no device id can be read (IllegalDeviceException).
     */
    @JavascriptInterface
    public String getHashDeviceInfo() {
        if (activity == null) {
            return null;
        }
        try {
            return HashUtils.hash(DeviceIdProvider.getDeviceId(activity));
        } catch (IllegalDeviceException e) {
            Log.e(TAG, "no device id", e);
            return null;
        }
    }

    @JavascriptInterface
    public String getLocale() {
        return resolveLocale();
    }

    @JavascriptInterface
    public String getUUID() {
        return resolveAccountName();
    }

    /**
     * Reload mode: a URL already present in urlCache is loaded straight away after refreshing its
     * SSO token; otherwise a background lookup is started.
     */
    @JavascriptInterface
    public void getUrlAndSSOLoad(String url) {
        loadUrlWithSso(url, true);
    }

    /**
     * The URL must pass the interceptor before any token is requested or the page is loaded.
     */
    @JavascriptInterface
    public void loadSSOUrl(String url) {
        loadSsoPage(url);
    }

    @JavascriptInterface
    public void showPromotionActivity(String url) {
        showPromotionPage(url);
    }

    @JavascriptInterface
    public void showNetErrorAlertDialog() {
        showNetErrorDialog();
    }

    /**
     * JavaScript interface methods are not called on the UI thread, so each share action is posted
     * to the main looper. The action is built with the activity as it is at call time, which is
     * null after release.
     */
    @JavascriptInterface
    public void startShareWithDefaultPermission(String serviceToken, String userId, String inviterDeviceId,
            int[] filter, String category, String packageName, int[] defaultFilter) {
        postToUi(new ShareWithDefaultPermissionAction(activity, serviceToken, userId, inviterDeviceId,
                filter, category, packageName, defaultFilter));
    }

    @JavascriptInterface
    public void startShare(String serviceToken, String userId, String inviterDeviceId,
            int[] filter, String category, String packageName) {
        postToUi(new ShareAction(activity, serviceToken, userId, inviterDeviceId, filter, category, packageName));
    }

    @JavascriptInterface
    public void startSharingInfoPage(String serviceToken, String userId, String inviterDeviceId,
            int[] filter, String category, boolean displayName, String inviteCode, String packageName) {
        postToUi(new SharingInfoPageAction(activity, serviceToken, userId, inviterDeviceId, filter,
                category, displayName, inviteCode, packageName));
    }

    @JavascriptInterface
    public void startInvitationInfoPage(String serviceToken, String userId, String inviteCode,
            int[] filter, String category) {
        postToUi(new InvitationInfoPageAction(activity, serviceToken, userId, inviteCode, filter, category));
    }

    @JavascriptInterface
    public void startSharePrivacyPage(String userId) {
        postToUi(new SharePrivacyPageAction(activity));
    }

    @JavascriptInterface
    public void openFidStatusSettingPage() {
        postToUi(new FidStatusSettingAction(activity));
    }

    @JavascriptInterface
    public void startNavigation(double[] latitudes, double[] longitudes) {
        postToUi(new NavigationAction(activity, latitudes, longitudes));
    }

    /**
     * The result reaches the page through BRIVATOR_GET_FID_CALLBACK, and only if the view's URL is
     * allowed.
     */
    @JavascriptInterface
    public void getFid() {
        getFidTask = new GetFidTask(this);
        getFidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The signing runs in the background. A null argument produces a failure callback instead of
     * an exception.
     */
    @JavascriptInterface
    public void getSecurityDeviceSignature(String data) {
        signatureTask = new SecurityDeviceSignatureTask(this);
        signatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * The namespace and category are wrapped into a ResourceId filter. These share tasks run on
     * TaskExecutors.primaryPool, not on the AsyncTask pool used by the fid, signature and SSO
     * tasks.
     */
    @JavascriptInterface
    public void getSDKSentInvitationList(String serviceToken, String userId, int pageIndex, String namespace, String category) {
        sentInvitationTask = new SentInvitationListTask(this, serviceToken, userId, pageIndex, new ResourceId(namespace, category));
        sentInvitationTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    @JavascriptInterface
    public void getSDKReceivedInvitationList(String serviceToken, String userId, int pageIndex) {
        receivedInvitationTask = new ReceivedInvitationListTask(this, serviceToken, userId, pageIndex);
        receivedInvitationTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    @JavascriptInterface
    public void acceptShareInvitation(String serviceToken, String inviteCode, String inviterDeviceId) {
        acceptInvitationTask = new AcceptInvitationTask(this, serviceToken, inviteCode, inviterDeviceId);
        acceptInvitationTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    @JavascriptInterface
    public void pullShareMessages(String serviceToken, String userId, int pageSize) {
        pullShareTask = new PullShareMessagesTask(this, serviceToken, userId, pageSize);
        pullShareTask.executeOnExecutor(TaskExecutors.primaryPool);
    }

    /**
     * Null package names are logged and answered with false; an empty name is still passed to
     * PackageInfoUtil.
     */
    @JavascriptInterface
    public boolean isPackageEnable(String packageName) {
        if (!isNonNull(packageName, "isPackageEnable packageName")) {
            return false;
        }
        return PackageInfoUtil.isPackageEnabled(appContext, packageName);
    }

    @JavascriptInterface
    public boolean isPackageInstalled(String packageName) {
        if (!isNonNull(packageName, "isPackageInstalled packageName")) {
            return false;
        }
        return PackageInfoUtil.isPackageInstalled(appContext, packageName);
    }

    /**
     * Returns -1 when the user mode is 1 or cloud config disables shortcuts, 0 when the shortcut
     * already exists, and 1 after creating it. Only in the last case does it set the
     * never_show_add_shortcut_view preference and record the stat event.
     */
    @JavascriptInterface
    public int addShortcut() {
        if (Build.getUserMode() == 1 ||
                ConfigManager.getInstance().loadConfig(appContext).isShortcutDisabled()) {
            return -1;
        }
        if (ShortcutHelper.hasBrivatorShortcut(appContext)) {
            return 0;
        }

        ShortcutHelper.createShortcut(appContext);

        CloudServicePrefs.setBoolean(appContext, "never_show_add_shortcut_view", true);
        StatReporter.recordEvent("category_short_cut_by_h5", "add");
        return 1;
    }

    @JavascriptInterface
    public void chooseContacts(String maskedPhones) {
        chooseContacts(maskedPhones, -1);
    }

    /**
     * A maxSelectCount of -1 means no limit, so extra_count is left out of the bundle. The masked
     * phone list goes into extra_data, and the picker is started with request code 104.
     */
    @JavascriptInterface
    public void chooseContacts(String maskedPhones, int maxSelectCount) {
        Intent intent = new Intent(activity, ContactPickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_data", maskedPhones);
        if (maxSelectCount != -1) {
            bundle.putInt("extra_count", maxSelectCount);
        }
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 104);
    }

    @JavascriptInterface
    public void finishWebViewPage() {
        // Skips a second finish while the activity is already finishing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * True only when a view with id up exists in the activity and is VISIBLE; false after release.
     */
    @JavascriptInterface
    public boolean actionBarBackArrowExisted() {
        if (activity == null) {
            return false;
        }
        View arrow = activity.findViewById(R.id.up);
        return arrow != null && arrow.getVisibility() == View.VISIBLE;
    }

    @JavascriptInterface
    public void setBill(String data) throws BillException {
        buyYearPackage(data);
    }

    /**
     * Type 1000, 1001 or 1002 selects the pay, sign or sign-deduct channel list, with request code
     * 109, 110 or 111. Any other type is logged and ignored. A null marketType is rejected, but an
     * empty one is allowed. The answer comes back through onActivityResult and
     * notifyRequestChannels.
     */
    @JavascriptInterface
    public void requestChannels(int type, String marketType, long fee) {
        ChannelInfo channelInfo = channelInfoForType(type);
        if (channelInfo == null) {
            miui.cloud.common.XLogger.info(TAG, "error channelTypeCode " + type);
            return;
        }
        if (!isNonNull(marketType, "requestChannels marketType")) {
            return;
        }
        postToUi(new RequestChannelsAction(activity, channelInfo.type, channelInfo.code, marketType, fee));
    }

    /**
     * The argument is a wrapper whose "order" field holds the order JSON as a string. The pair is
     * saved before that inner JSON is parsed, so an order that later fails to parse still replaces
     * the previously saved pair. Request code 103 is passed to requestChannels.
     */
    @JavascriptInterface
    public void payForOrderV2(String orderJson, String orderExtra) {

        // Example: {"order":"{\"orderFee\":600,\"marketType\":\"m\"}"} yields the inner string,
        // from which orderFee 600 and marketType "m" are read below.
        orderJson = extractOrder(orderJson);
        if (!isNonEmpty(orderJson, "payForOrderV2 order")) {
            return;
        }
        if (!isNonEmpty(orderExtra, "payForOrderV2 order")) {
            return;
        }

        synchronized (payLock) {
            payOrderJson = orderJson;
            payOrderExtra = orderExtra;
        }

        // These defaults never reach requestChannels: a missing or mistyped key throws and the
        // method returns.
        long orderFee = 0;
        String marketType = "";
        try {
            JSONObject order = new JSONObject(orderJson);
            orderFee = order.getLong("orderFee");
            marketType = order.getString("marketType");
        } catch (JSONException e) {
            miui.cloud.common.XLogger.loge(e);
            return;
        }
        if (activity == null) {
            miui.cloud.common.XLogger.info(TAG, "activity is null, terminate");
            return;
        }

        PaymentHandler handler = PaymentManager.getInstance(activity);
        handler.requestChannels(activity, PaymentManager.ChannelType.MIBI_CHANNELS_PAY, marketType, orderFee, 103);
    }

    /**
     * The order must be non-empty, while channelName and optExtraParam only need to be non-null,
     * so empty strings pass. The result returns through request code 106.
     */
    @JavascriptInterface
    public void payForOrderWithChannel(String orderJson, String channelName, boolean useBalance,
            String optExtraParam) {
        String order = extractOrder(orderJson);
        if (!isNonEmpty(order, "payForOrderWithChannel order")) {
            return;
        }
        if (!isNonNull(channelName, "payForOrderWithChannel channelName")) {
            return;
        }
        if (!isNonNull(optExtraParam, "payForOrderWithChannel optExtraParam")) {
            return;
        }
        postToUi(new PayForOrderWithChannelAction(activity, order, channelName, useBalance, optExtraParam));
    }

    /**
     * Same validation as payForOrderWithChannel; the result returns through request code 107.
     */
    @JavascriptInterface
    public void deductWithChannel(String orderJson, String channelName, String optExtraParam) {
        String order = extractOrder(orderJson);
        if (!isNonEmpty(order, "deductWithChannel order")) {
            return;
        }
        if (!isNonNull(channelName, "deductWithChannel channelName")) {
            return;
        }
        if (!isNonNull(optExtraParam, "deductWithChannel optExtraParam")) {
            return;
        }
        postToUi(new DeductWithChannelAction(activity, order, channelName, optExtraParam));
    }

    /**
     * Starts a sign-deduct with request code 101, passing 101 both as the request code and as
     * "deductRequestCode" in the bundle. Nothing happens unless the hosting activity is the hybrid
     * activity class named below.
     */
    @JavascriptInterface
    public void doDeductSignature(String orderJson) {
        String order = extractOrder(orderJson);
        if (!isNonEmpty(order, "doDeductSignature order")) {
            return;
        }
        // The full order is written to the log only when verbose logging is enabled for this tag.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "doDeductSignature(), order:" + order);
        }
        if (activity == null) {
            return;
        }
        PaymentHandler handler = PaymentManager.getInstance(activity);
        Bundle bundle = new Bundle();
        bundle.putInt("deductRequestCode", 101);
        if (activity != null && activity instanceof BrivaTorHybridActivity) {
            handler.signDeduct((BrivaTorHybridActivity) activity, 101, order, null, bundle);
        }
    }

    @JavascriptInterface
    public void signDeductWithChannel(String orderJson, String channelName, String optionalExtraParam) {
        // Uses request code 108, which onActivityResult turns into
        // BRIVATOR_SIGN_DEDUCT_WITH_CHANNEL_CALLBACK.
        startSignDeductWithChannel(orderJson, channelName, optionalExtraParam, REQUEST_CODE_SIGN_DEDUCT_WITH_CHANNEL);
    }

    @JavascriptInterface
    public void signDeduct(String orderJson, String channelName) {
        // Uses an empty extra parameter and request code 102.
        startSignDeductWithChannel(orderJson, channelName, "", 102);
    }

    /**
     * The support queries use the application context, so they still answer after the activity is
     * released.
     */
    @JavascriptInterface
    public boolean supportSignDeduct(String channelName) {
        if (!isNonNull(channelName, "supportSignDeduct channelName")) {
            return false;
        }
        PaymentHandler handler = PaymentManager.getInstance(appContext);
        return handler.supportSignDeduct(appContext, channelName);
    }

    @JavascriptInterface
    public boolean supportChannelDeduct(String channelName) {
        if (!isNonNull(channelName, "supportChannelDeduct channelName")) {
            return false;
        }
        PaymentHandler handler = PaymentManager.getInstance(appContext);
        return handler.supportChannelDeduct(appContext, channelName);
    }

    @JavascriptInterface
    public boolean supportChannelPayV2(String channelName) {
        if (!isNonNull(channelName, "supportChannelPay channelName")) {
            return false;
        }
        PaymentHandler handler = PaymentManager.getInstance(appContext);
        return handler.supportChannelPay(appContext, channelName);
    }

    /**
     * Starts a background SSO lookup only when the URL has no cached value or an empty one. With
     * reload false, loadUrlWithSso always takes the task branch.
     */
    @JavascriptInterface
    public void preProcessUrl(String url) {
        if (!urlCache.containsKey(url) || TextUtils.isEmpty(urlCache.get(url))) {
            loadUrlWithSso(url, false);
        }
    }

    /**
     * Constant feature flags that tell the page these refresh callbacks exist.
     */
    @JavascriptInterface
    public boolean supportShareLocationPushRefresh() {
        return true;
    }

    @JavascriptInterface
    public boolean supportShareLocationDataChangedRefresh() {
        return true;
    }

    public void destroy() {
        release();
    }

    /**
     * Returns null for any type other than 1000, 1001 or 1002; requestChannels treats null as an
     * error.
     */
    private ChannelInfo channelInfoForType(int channelType) {
        switch (channelType) {
            case 1000:
                return new ChannelInfo(PaymentManager.ChannelType.MIBI_CHANNELS_PAY, REQUEST_CODE_REQUEST_PAY_CHANNELS);

            case 1001:
                return new ChannelInfo(PaymentManager.ChannelType.MIBI_CHANNELS_SIGN, REQUEST_CODE_REQUEST_SIGN_CHANNELS);

            case 1002:
                return new ChannelInfo(PaymentManager.ChannelType.MIBI_CHANNELS_SIGN_DEDUCT,
                        REQUEST_CODE_REQUEST_SIGN_DEDUCT_CHANNELS);
        }
        return null;
    }

    /**
     * Inverse of channelInfoForType for the request code. Example: 110 gives 1001, and any
     * unmatched code gives -1.
     */
    private int toChannelType(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_PAY_CHANNELS:
                return 1000;
            case REQUEST_CODE_REQUEST_SIGN_CHANNELS:
                return 1001;
            case REQUEST_CODE_REQUEST_SIGN_DEDUCT_CHANNELS:
                return 1002;
            default:
                return -1;
        }
    }

    /** 展示支付渠道选择，使用 payForOrderV2 保存的订单 */
    public void onRequestPayChannels(String supportedChannels) {
        String orderJson;
        String orderExtra;
        synchronized (payLock) {
            orderJson = payOrderJson;
            orderExtra = payOrderExtra;
        }

        if (!isNonEmpty(orderJson, "onRequestPayChannels order")) {
            return;
        }
        if (!isNonEmpty(orderExtra, "onRequestPayChannels orderExtra")) {
            return;
        }
        if (!isNonEmpty(supportedChannels, "onRequestPayChannels channelsInfo")) {
            return;
        }

        PayInfoDialogFragment.show(orderJson, orderExtra, supportedChannels, activity.getFragmentManager());
    }

    /**
     * Dispatches finished activities back to the page. Codes 2001 to 2004 close share pages, and
     * for 2004 RESULT_OK means the user chose to share. Codes 106 to 108 report payment outcomes
     * with the raw result code. Codes 109 to 111 return the channel list. Example: code 110 with
     * RESULT_OK and supportChannels "a,b" gives notifyRequestChannels(true, 1001, "a,b", -1),
     * since RESULT_OK is -1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2001:
                notifyStartShareLocation();
                break;
            case 2002:
                notifyInvitationInfoPage();
                break;
            case 2003:
                notifyViewSharingInfo();
                break;
            case 2004:
                boolean isShare = resultCode == Activity.RESULT_OK;
                notifySharePrivacy(isShare);
                break;
            case REQUEST_CODE_PAY_FOR_ORDER_WITH_CHANNEL:
                boolean success = resultCode == Activity.RESULT_OK;
                if (!success) {
                    miui.cloud.common.XLogger.info(TAG, "channelPayForOrder failed, resultCode=" + resultCode);
                }
                notifyPayForOrderWithChannel(success, resultCode);
                break;
            case REQUEST_CODE_DEDUCT_WITH_CHANNEL:
                success = resultCode == Activity.RESULT_OK;
                if (!success) {
                    miui.cloud.common.XLogger.info(TAG, "channelDeduct failed, resultCode=" + resultCode);
                }
                notifyDeductWithChannel(success, resultCode);
                break;
            case REQUEST_CODE_SIGN_DEDUCT_WITH_CHANNEL:
                success = resultCode == Activity.RESULT_OK;
                if (!success) {
                    miui.cloud.common.XLogger.info(TAG, "channelSignDeduct failed, resultCode=" + resultCode);
                }
                notifySignDeductWithChannel(success, resultCode);
                break;
            case REQUEST_CODE_REQUEST_PAY_CHANNELS:
            case REQUEST_CODE_REQUEST_SIGN_CHANNELS:
            case REQUEST_CODE_REQUEST_SIGN_DEDUCT_CHANNELS: {
                String channels = null;
                success = resultCode == Activity.RESULT_OK;
                if (success) {
                    channels = data.getStringExtra("supportChannels");
                } else {
                    miui.cloud.common.XLogger.info(TAG, "request channels failed, resultCode=" + resultCode);
                }
                // A failed or missing result becomes "" so the page receives an empty quoted
                // string instead of the text null.
                if (channels == null) {
                    channels = "";
                }
                notifyRequestChannels(success, toChannelType(requestCode), channels, resultCode);
                break;
            }
        }
    }

    /**
     * Requests a "weblogin:"-prefixed auth token for the account returned by ExtraAccountManager,
     * not for the account field. notifyAuthFailure is false, and with a null handler
     * AccountManager delivers the result to AccountTokenCallback on the main thread.
     */
    public void updateSsoUrl(String url) {
        if (activity == null) {
            return;
        }
        Log.v(TAG, "updateSSOURL: " + url);
        String authTokenType = "weblogin:" + url;
        Account account = ExtraAccountManager.getXiaomiAccount(activity);
        if (account == null) {
            return;
        }
        AccountManager
                .get(activity)
                .getAuthToken(account, authTokenType, null, false,
                        new AccountTokenCallback(this), null);
    }

    /** 重新请求支付结果状态 */
    public void notifyPaymentStateChanged() {
        // Tells both views to call LISTEN_PACKAGE_CHANGE. It then refreshes quota and member info,
        // but only while both the activity and the account are still set.
        Log.v(TAG, "refreshPaymentState()");
        if (webView != null) {
            webView.loadUrl("javascript:window.LISTEN_PACKAGE_CHANGE()");
        }
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.LISTEN_PACKAGE_CHANGE()");
        }
        if (activity != null && account != null) {
            refreshUserInfo();
        }
    }

    /**
     * The message is placed between single quotes as it is, unlike the share callbacks below,
     * which pass their message through JSONObject.quote.
     */
    private void notifyFidResult(boolean result, String message) {
        if (webView != null && isUrlAllowed(webView.getUrl())) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_GET_FID_CALLBACK(%s, '%s')", result, message));
        }
        if (hybridView != null && isUrlAllowed(hybridView.getUrl())) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_GET_FID_CALLBACK(%s, '%s')", result, message));
        }

    }

    /**
     * JSONObject.quote wraps the message in double quotes and escapes it, so ab"c becomes "ab\"c"
     * and the page receives a valid string argument.
     */
    private void notifySentInvitations(boolean result, String message) {
        if (webView != null && isUrlAllowed(webView.getUrl())) {
            webView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_SENT_INVITATION_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
        if (hybridView != null && isUrlAllowed(hybridView.getUrl())) {
            hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_SENT_INVITATION_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
    }

    private void notifyReceivedInvitations(boolean result, String message) {
        if (webView != null && isUrlAllowed(webView.getUrl())) {
            webView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_RECEIVED_INVITATION_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
        if (hybridView != null && isUrlAllowed(hybridView.getUrl())) {
            hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_GET_RECEIVED_INVITATION_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
    }

    private void notifyAcceptInvitation(boolean result, String message) {
        if (webView != null && isUrlAllowed(webView.getUrl())) {
            webView.loadUrl(String.format("javascript:window.SHARE_SDK_ACCEPT_INVITATION_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
        if (hybridView != null && isUrlAllowed(hybridView.getUrl())) {
            hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_ACCEPT_INVITATION_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
    }

    private void notifyPullMessages(boolean result, String message) {
        if (webView != null && isUrlAllowed(webView.getUrl())) {
            webView.loadUrl(String.format("javascript:window.SHARE_SDK_PULL_MESSAGE_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
        if (hybridView != null && isUrlAllowed(hybridView.getUrl())) {
            hybridView.loadUrl(String.format("javascript:window.SHARE_SDK_PULL_MESSAGE_CALLBACK(%s, %s)", result, JSONObject.quote(message)));
        }
    }

    private void notifySignature(boolean success, String signature) {
        if (webView != null && isUrlAllowed(webView.getUrl())) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_GET_SECURITY_DEVICE_SIGNATURE_CALLBACK(%s, '%s')", success, signature));
        }

        if (hybridView != null && isUrlAllowed(hybridView.getUrl())) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_GET_SECURITY_DEVICE_SIGNATURE_CALLBACK(%s, '%s')", success, signature));
        }
    }

    /**
     * The boolean is formatted as the quoted string 'true' or 'false'. Unlike the task callbacks,
     * it is sent without checking the view's URL.
     */
    public void notifySharePrivacy(boolean isShare) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_VIEW_SHARE_PRIVACY_CALLBACK('%s')", isShare));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_VIEW_SHARE_PRIVACY_CALLBACK('%s')", isShare));
        }
    }

    public void notifyChooseContacts(String phones) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_CHOOSE_CONTACTS_CALLBACK('%s')", phones));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_CHOOSE_CONTACTS_CALLBACK('%s')", phones));
        }
    }

    public void notifyViewSharingInfo() {
        if (webView != null) {
            webView.loadUrl("javascript:window.BRIVATOR_VIEW_SHARING_INFO_CALLBACK()");
        }
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.BRIVATOR_VIEW_SHARING_INFO_CALLBACK()");
        }
    }

    public void notifyStartShareLocation() {
        if (webView != null) {
            webView.loadUrl("javascript:window.BRIVATOR_START_SHARE_LOCATION_CALLBACK()");
        }
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.BRIVATOR_START_SHARE_LOCATION_CALLBACK()");
        }
    }

    public void notifyInvitationInfoPage() {
        if (webView != null) {
            webView.loadUrl("javascript:window.BRIVATOR_VIEW_INVITATION_INFO_CALLBACK()");
        }
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.BRIVATOR_VIEW_INVITATION_INFO_CALLBACK()");
        }
    }

    /**
     * The data is inserted between single quotes as given.
     */
    public void notifyShareLocationDataChanged(String data) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.LISTEN_SHARE_LOCATION_DATA_CHANGED('%s')", data));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.LISTEN_SHARE_LOCATION_DATA_CHANGED('%s')", data));
        }
    }

    public void notifyShareLocationInvitationChanged() {
        if (webView != null) {
            webView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_INVITATION_CHANGED()");
        }
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_INVITATION_CHANGED()");
        }
    }

    public void notifyShareLocationUserChanged() {
        if (webView != null) {
            webView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_USER_CHANGED()");
        }
        if (hybridView != null) {
            hybridView.loadUrl("javascript:window.LISTEN_SHARE_LOCATION_USER_CHANGED()");
        }
    }

    /** 请求渠道回调 */
    public void notifyRequestChannels(boolean success, int channelType,
            String supportedChannels, int resultCode) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_REQUEST_CHANNEL_CALLBACK(%s, %s, '%s', %s)",
                    success, channelType, supportedChannels, resultCode));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_REQUEST_CHANNEL_CALLBACK(%s, %s, '%s', %s)",
                    success, channelType, supportedChannels, resultCode));
        }
    }

    /**
     * A successful payment also starts fresh quota and member-info queries.
     */
    public void notifyPayForOrderWithChannel(boolean success, int resultCode) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_PAY_FOR_ORDER_WITH_CHANNEL_CALLBACK(%s, %s)",
                    success, resultCode));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_PAY_FOR_ORDER_WITH_CHANNEL_CALLBACK(%s, %s)",
                    success, resultCode));
        }
        if (success) {
            refreshUserInfo();
        }
    }

    /**
     * A successful sign-deduct also refreshes quota and member info, the same as a paid order.
     */
    public void notifySignDeductWithChannel(boolean success, int resultCode) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)",
                    success, resultCode));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)",
                    success, resultCode));
        }
        if (success) {
            refreshUserInfo();
        }
    }

    /**
     * Unlike the pay and sign-deduct callbacks, this one does not refresh user info.
     */
    public void notifyDeductWithChannel(boolean success, int resultCode) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)",
                    success, resultCode));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_WITH_CHANNEL_CALLBACK(%s, %s)",
                    success, resultCode));
        }
    }

    /**
     * The flag reaches the page as the quoted string 'true' or 'false'.
     */
    public void notifyGetFidStatus(boolean fidOpen) {
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_GET_FID_STATUS_CALLBACK('%s')", fidOpen));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_GET_FID_STATUS_CALLBACK('%s')", fidOpen));
        }
    }

    /**
     * The result code is passed to the page as a bare number.
     */
    public void notifyDeductSignature(int result) {
        Log.d(TAG, "onDeductSignatureCallback()");
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_SIGNATURE_CALLBACK(%s)", result));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_DEDUCT_SIGNATURE_CALLBACK(%s)", result));
        }
    }

    /**
     * The handler is detached first so no queued action runs against the references cleared below.
     * cancel(true) may interrupt a running task, and a cancelled AsyncTask skips onPostExecute.
     * appContext and urlCache are kept.
     */
    private void release() {
        detachHandler();

        if (deductCheckTask != null) {
            deductCheckTask.cancel(true);
        }
        if (getUrlTask != null) {
            getUrlTask.cancel(true);
        }
        if (getFidTask != null) {
            getFidTask.cancel(true);
        }
        if (signatureTask != null) {
            signatureTask.cancel(true);
        }
        if (sentInvitationTask != null) {
            sentInvitationTask.cancel(true);
        }
        if (receivedInvitationTask != null) {
            receivedInvitationTask.cancel(true);
        }
        if (acceptInvitationTask != null) {
            acceptInvitationTask.cancel(true);
        }
        if (pullShareTask != null) {
            pullShareTask.cancel(true);
        }

        activity = null;
        account = null;
        webView = null;
        hybridView = null;
    }

    /**
     * With reload set and a cache hit, it refreshes the token for the cached value and loads the
     * original URL into hybridView. Otherwise, if an account is set, GetSsoUrlTask is started with
     * the pair (account name, url).
     */
    private void loadUrlWithSso(String url, boolean reload) {
        if (activity == null) {
            return;
        }
        Log.v(TAG, "getUrlAndSSOLoadImpl: " + url);
        if (urlCache.containsKey(url) && reload) {
            Log.d(TAG, "url cached:" + urlCache.get(url));
            updateSsoUrl(urlCache.get(url));
            if (hybridView != null) {
                hybridView.loadUrl(url);
            } else {
                Log.d(TAG, "context == null :" + urlCache.get(url));
            }
        } else {
            if (account == null) {
                return;
            }
            getUrlTask = new GetSsoUrlTask(this, url, reload);
            Pair<String, String> param = new Pair<String, String>(account.name, url);
            getUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        }
    }

    /**
     * The interceptor check comes before the token request, so a rejected URL neither gets a token
     * nor loads. The load itself is posted to the UI thread and skipped if hybridView has been
     * cleared.
     */
    private void loadSsoPage(final String url) {
        Log.v(TAG, "loadSSOUrlImpl: " + url);
        if (!isUrlAllowed(url)) {
            return;
        }
        updateSsoUrl(url);
        postToUi(new Runnable() {
            @Override
            public void run() {
                if (hybridView != null) {
                    hybridView.loadUrl(url);
                }
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its OK button or a dismiss, and
     * both listeners are given this object.
     */
    private void showNetErrorDialog() {
        Log.v(TAG, "showNetErrorAlertDialogImpl");
        if (activity == null) {
            return;
        }

        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setTitle(R.string.brivator_member_net_error_alert_title);
        builder.setMessage(R.string.brivator_member_net_error_alert_message);

        builder.setPositiveButton(android.R.string.ok, new NetErrorDialogConfirmListener(this));
        builder.setOnDismissListener(new NetErrorDialogCloseListener(this));
        builder.show();
    }

    /**
     * Any non-empty URL is handed to ACTION_VIEW. Parse or launch failures, such as no activity to
     * handle the URI, are only logged.
     */
    private void showPromotionPage(String url) {
        Log.v(TAG, "showPromotionActivityImpl: " + url);
        if (TextUtils.isEmpty(url) || activity == null) {
            return;
        }

        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception when try open url", e);
        }
    }

    /**
     * Expects "order" to be a nested JSON object, unlike extractOrder, which reads it as a string.
     * A parse failure shows an error toast and stops. An account id that does not match the
     * signed-in account only shows a toast; the payment below is still started with request code
     * 105.
     */
    private void buyYearPackage(String data) {
        JSONObject package_;
        try {
            JSONObject order = new JSONObject(data);

            package_ = order.getJSONObject("order");

            order.optLong("yearlyPackageExpireTime");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException in buyYearPackage", e);
            if (activity != null) {
                Toast.makeText(activity, R.string.brivator_member_pay_order_error_toast, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (package_ != null) {
            String xiaomiId = package_.optString("xiaomiId");
            if (!TextUtils.isEmpty(xiaomiId)) {
                // Only the copy of data used for the log line below is masked; the order sent for
                // payment is built from the parsed object.
                data = data.replace(xiaomiId, StringMasker.maskHalf(xiaomiId));
            }

            if (!TextUtils.isEmpty(xiaomiId) && account != null) {
                if (TextUtils.equals(xiaomiId, account.name)) {
                    package_.optString("orderId");
                    Log.d(TAG, "order fee:" + package_.optLong("orderFee"));
                } else if (activity != null) {
                    Toast.makeText(activity, R.string.brivator_member_pay_miid_error_toast,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        Log.v(TAG, "payOrderImpl: " + data);
        String order = package_.toString();
        if (!TextUtils.isEmpty(order)) {
            if (activity != null) {
                PaymentHandler handler = PaymentManager.getInstance(activity);
                handler.payForOrder(activity, 105,
                        order, new PayResultCallback(activity), null);
            }
        }
    }

    /**
     * Starts the cloud quota and member info queries using the current activity.
     */
    private void refreshUserInfo() {
        UserInfoQueryLauncher.startQueryCloudQuota(activity);
        UserInfoQueryLauncher.startQueryMemberInfo(activity);
    }

    /**
     * An empty channel name asks the payment handler about channel pay in general.
     */
    @JavascriptInterface
    public boolean supportChannelPay() {
        PaymentHandler handler = PaymentManager.getInstance(appContext);
        return handler.supportChannelPay(appContext, "");
    }

    // Helper methods

    private boolean isNonEmpty(String value, String desc) {
        if (TextUtils.isEmpty(value)) {
            miui.cloud.common.XLogger.info(TAG, desc + " must be nonempty");
            return false;
        }
        return true;
    }

    /**
     * Only null fails; an empty string passes.
     */
    private boolean isNonNull(String value, String desc) {
        if (value == null) {
            miui.cloud.common.XLogger.info(TAG, desc + " must be nonnull");
            return false;
        }
        return true;
    }

    public void notifySignDeductResult(int resultCode) {
        miui.cloud.common.XLogger.debug(TAG, "onSignDeductCallback, resultCode=%s", resultCode);
        if (webView != null) {
            webView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_CALLBACK(%s)", resultCode));
        }
        if (hybridView != null) {
            hybridView.loadUrl(String.format("javascript:window.BRIVATOR_SIGN_DEDUCT_CALLBACK(%s)", resultCode));
        }
    }

    /**
     * Shared by signDeductWithChannel and signDeduct. The order must be non-empty, and the channel
     * name and extra must be non-null.
     */
    private void startSignDeductWithChannel(String orderJson, String channelName,
            String optExtraParam, int requestCode) {
        orderJson = extractOrder(orderJson);
        if (!isNonEmpty(orderJson, "signDeductWithChannelImpl order")) {
            return;
        }
        if (!isNonNull(channelName, "signDeductWithChannelImpl channelName")) {
            return;
        }
        if (!isNonNull(optExtraParam, "signDeductWithChannelImpl optExtraParam")) {
            return;
        }
        postToUi(new SignDeductWithChannelAction(activity, orderJson, channelName, optExtraParam, requestCode));
    }

    /**
     * Returns the string under "order". Example: {"order":"abc"} gives abc, while {"x":1} has no
     * such key, so getString throws and null is returned, which the callers' isNonEmpty checks
     * reject.
     */
    private String extractOrder(String orderJson) {
        try {
            JSONObject jsObj = new JSONObject(orderJson);
            return jsObj.getString("order");
        } catch (JSONException e) {
            miui.cloud.common.XLogger.info(TAG, "getOrderString()", e);
            return null;
        }
    }

    /**
     * Boxes each element in order; for example {3, 5} becomes [3, 5].
     */
    private ArrayList<Integer> toIntegerList(int[] values) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int value : values) {
            list.add(value);
        }
        return list;
    }

    /**
     * After detachHandler the task is dropped silently. The lock keeps this consistent with
     * detachHandler on another thread.
     */
    public void postToUi(Runnable task) {
        synchronized (this) {
            if (uiHandler != null) {
                uiHandler.post(task);
            }
        }
    }

    /**
     * Pending actions are removed before the handler is cleared, so nothing already queued runs
     * after release.
     */
    public void detachHandler() {
        synchronized (this) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    /**
     * Holds the interface only weakly so a slow request does not keep it and its activity alive.
     * The constructor arguments are used and the execute arguments are ignored. Failures become
     * (false, message) so the page always gets a callback unless the host is gone or the task was
     * cancelled.
     */
    private static class PullShareMessagesTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<CommonWebAppInterface> hostRef;
        private String serviceToken;
        private String userId;
        private int pageSize;

        public PullShareMessagesTask(CommonWebAppInterface host, String serviceToken, String userId, int pageSize) {
            hostRef = new WeakReference<CommonWebAppInterface>(host);
            this.serviceToken = serviceToken;
            this.userId = userId;
            this.pageSize = pageSize;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... args) {
            try {
                String result = CommonShareApi.getMessages(serviceToken, userId, pageSize);
                return new Pair<Boolean, String>(true, result);
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                miui.cloud.common.XLogger.loge(TAG, e);
                String message = "error when pull share messages: " + e.getMessage();
                return new Pair<Boolean, String>(false, message);
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            // Runs on the main thread. The callback is skipped if the interface has already been
            // collected.
            super.onPostExecute(result);
            CommonWebAppInterface host = hostRef.get();
            if (host != null) {
                host.notifyPullMessages(result.first, result.second);
            }
        }
    }

    /**
     * Follows the same pattern as PullShareMessagesTask: a weak host, constructor arguments, and
     * every listed exception turned into a false result with its message.
     */
    private static class AcceptInvitationTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<CommonWebAppInterface> hostRef;
        private String serviceToken;
        private String inviteCode;
        private String inviterDeviceId;

        public AcceptInvitationTask(CommonWebAppInterface host, String serviceToken, String inviteCode, String inviterDeviceId) {
            hostRef = new WeakReference<CommonWebAppInterface>(host);
            this.serviceToken = serviceToken;
            this.inviteCode = inviteCode;
            this.inviterDeviceId = inviterDeviceId;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... args) {
            try {
                String result = CommonShareApi.acceptInvitation(serviceToken, inviteCode, inviterDeviceId);
                return new Pair<Boolean, String>(true, result);
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                miui.cloud.common.XLogger.loge(TAG, e);
                String message = "error when accept invitation: " + e.getMessage();
                return new Pair<Boolean, String>(false, message);
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            super.onPostExecute(result);
            CommonWebAppInterface host = hostRef.get();
            if (host != null) {
                host.notifyAcceptInvitation(result.first, result.second);
            }
        }
    }

    /**
     * Follows the same pattern, but fetches the received-invitation page given by pageIndex.
     */
    private static class ReceivedInvitationListTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<CommonWebAppInterface> hostRef;
        private String serviceToken;
        private String userId;
        private int pageIndex;

        public ReceivedInvitationListTask(CommonWebAppInterface host, String serviceToken, String userId, int pageIndex) {
            hostRef = new WeakReference<CommonWebAppInterface>(host);
            this.serviceToken = serviceToken;
            this.userId = userId;
            this.pageIndex = pageIndex;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... args) {
            try {
                String result = CommonShareApi.getReceivedInvitations(serviceToken, userId, pageIndex);
                return new Pair<Boolean, String>(true, result);
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                miui.cloud.common.XLogger.loge(TAG, e);
                String message = "error when get received invitation list: " + e.getMessage();
                return new Pair<Boolean, String>(false, message);
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            super.onPostExecute(result);
            CommonWebAppInterface host = hostRef.get();
            if (host != null) {
                host.notifyReceivedInvitations(result.first, result.second);
            }
        }
    }

    /**
     * Follows the same pattern, filtering sent invitations by the ResourceId built from namespace
     * and category.
     */
    private static class SentInvitationListTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<CommonWebAppInterface> hostRef;
        private String serviceToken;
        private String userId;
        private int pageIndex;
        private ResourceId invitationFilter;

        public SentInvitationListTask(CommonWebAppInterface host, String serviceToken, String userId, int pageIndex, ResourceId filter) {
            hostRef = new WeakReference<CommonWebAppInterface>(host);
            this.serviceToken = serviceToken;
            this.userId = userId;
            this.pageIndex = pageIndex;
            invitationFilter = filter;
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... args) {
            try {
                String result = CommonShareApi.getSentInvitations(serviceToken, userId, pageIndex, invitationFilter);
                return new Pair<Boolean, String>(true, result);
            } catch (EncryptionException | BadPaddingException | IllegalBlockSizeException | IOException e) {
                miui.cloud.common.XLogger.loge(TAG, e);
                String message = "error when get sent invitation list: " + e.getMessage();
                return new Pair<Boolean, String>(false, message);
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            super.onPostExecute(result);
            CommonWebAppInterface host = hostRef.get();
            if (host != null) {
                host.notifySentInvitations(result.first, result.second);
            }
        }
    }

    /**
     * Signs the argument's bytes in the platform default charset and returns the signature as
     * Base64 text. Each failure, including a null argument, becomes (false, message).
     */
    private static class SecurityDeviceSignatureTask extends AsyncTask<String, Void, Pair<Boolean, String>> {
        private WeakReference<CommonWebAppInterface> hostRef;

        public SecurityDeviceSignatureTask(CommonWebAppInterface host) {
            hostRef = new WeakReference<CommonWebAppInterface>(host);
        }

        @Override
        protected Pair<Boolean, String> doInBackground(String... args) {
            if (args[0] == null) {
                return new Pair<Boolean, String>(false, "data cannot be null");
            }

            try {
                byte[] result = SignatureUtils.sign(args[0].getBytes());
                return new Pair<Boolean, String>(true, Base64.encodeToString(result, Base64.DEFAULT));
            } catch (RemoteException e) {
                String message = "getSignature exception, " + e.getMessage();
                miui.cloud.common.XLogger.loge(message);
                return new Pair<Boolean, String>(false, message);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so the executor thread still sees the interruption.
                Thread.currentThread().interrupt();
                String message = "getSignature exception, " + ie.getMessage();
                miui.cloud.common.XLogger.loge(message);
                return new Pair<Boolean, String>(false, message);
            } catch (SignatureUtils.SignatureException e) {
                String message = "getSignature exception, " + e.toString();
                miui.cloud.common.XLogger.loge(message);
                return new Pair<Boolean, String>(false, message);
            }
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            CommonWebAppInterface host = hostRef.get();
            if (host != null) {
                host.notifySignature(result.first, result.second);
            }
        }
    }

    /**
     * The host is read inside the background method because the find-device info is fetched
     * through its application context. All failure branches fall through to a single log line and
     * a false result.
     */
    private static class GetFidTask extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        private WeakReference<CommonWebAppInterface> hostRef;

        public GetFidTask(CommonWebAppInterface host) {
            hostRef = new WeakReference<CommonWebAppInterface>(host);
        }

        @Override
        protected Pair<Boolean, String> doInBackground(Void... args) {
            CommonWebAppInterface host = hostRef.get();
            String message;
            if (host != null) {
                try {
                    String fid = FindDeviceStatusManager.obtain(host.appContext).getFindDeviceInfo().fid;
                    return new Pair<Boolean, String>(true, fid);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before building the failure message.
                    Thread.currentThread().interrupt();
                    message = "getFid exception, " + e.getMessage();
                } catch (RemoteException e) {
                    message = "getFid exception, " + e.getMessage();
                }
            } else {
                message = "getFid exception, " + " CommonWebAPPInterface weakReference get null";
            }
            miui.cloud.common.XLogger.loge(message);
            return new Pair<Boolean, String>(false, message);
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            CommonWebAppInterface host = hostRef.get();
            if (host != null) {
                host.notifyFidResult(result.first, result.second);
            }
        }
    }

    /**
     * Pairs a payment channel type with the request code whose activity result will carry the
     * channel list.
     */
    private class ChannelInfo {
        final PaymentManager.ChannelType type;
        final int code;

        public ChannelInfo(PaymentManager.ChannelType type, int code) {
            this.type = type;
            this.code = code;
        }
    }

}
