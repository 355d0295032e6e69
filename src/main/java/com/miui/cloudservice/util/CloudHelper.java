/*
 * Static helpers that build portal addresses (quota, manage data, VIP, trash) with the device
 * locale, attach them as an extra on intents that start WXEntryActivity, and start those
 * activities from a Context. Other helpers read the account from ExtraAccountManager through
 * AccountManager user data. They use it to pick a display name, a region flag or one of three
 * resource ids. The class also hashes strings to lowercase hex MD5. The only shared state is
 * isDailyMember, fixed once at class load, which switches getVipUrl to the test portal.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.miui.cloudservice.wxapi.WXEntryActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import base.cloud.sync.config.Config;
import cloudsdk.sync.CloudConfig;
import app.sync.util.BuildInfo;
import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

import miuix.core.util.SystemProperties;

public final class CloudHelper {
    /** The cloud API's address of a path (the host FetchConfigTask asks for the config). */
    public static String getRequestUrl(String path) {
        return "https://api.cloudservice.example/" + path;
    }

    /**
     * True only on international builds; nothing else is checked.
     */
    public static boolean isFeatureEnabled() {
        return BuildInfo.isInternationalBuild();
    }

    /**
     * Set once in the static block from whether the marker file exists. Creating or deleting that
     * file later has no effect until the class is loaded again in a new process.
     */
    private static final boolean isDailyMember;

    static {
        File file = new File("/data/system/brivator_member_daily");
        isDailyMember = file.exists();
    }

    /**
     * Returns null for null or empty text, and also when the runtime has no MD5 provider. The text
     * is encoded with String.getBytes(), the platform default charset, before hashing. The 16-byte
     * digest becomes 32 lowercase hex characters through toHexString.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            XLogger.error("CloudHelper", "Exception when get md5", ex);
            return null;
        }

        md5.update(text.getBytes());
        return toHexString(md5.digest());
    }

    /**
     * Picks the first non-empty value among the account's user name, phone and email user data,
     * and falls back to account.name. Returns an empty string when there is no account.
     */
    public static String getAccountDisplayName(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return "";
        }

        final AccountManager accountManager = AccountManager.get(context);
        String userName = accountManager.getUserData(account, "acc_user_name");
        String phoneNumber = accountManager.getUserData(account, "acc_user_phone");
        String email = accountManager.getUserData(account, "acc_user_email");
        if (!TextUtils.isEmpty(userName)) {
            return userName;
        } else if (!TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        } else if (!TextUtils.isEmpty(email)) {
            return email;
        } else {
            return account.name;
        }
    }

    public static final String baseUrl = CloudConfig.BASE_URL;
    /**
     * Built once at class init by appending the path to CloudConfig.BASE_URL.
     */
    public static final String deviceStatusUrl = baseUrl + "/mic/find/v3.1/user/device/status";

    /**
     * The locale goes in as Locale.toString(), e.g. en_US, as the _locale query value.
     */
    public static String getQuotaUrl(Context context) {
        return String.format("https://portal.example/family/#/quota/?source=micloudapp&_locale=%s",
            context.getResources().getConfiguration().locale.toString());
    }

    /**
     * Returns null for a null context; unlike openQuotaPage, this intent is not passed through
     * IntentUtils.prepareIntent.
     */
    public static Intent getManageCloudDataIntent(Context context) {
        if (context == null) {
            XLogger.info("CloudHelper", "Error getManageCloudDataIntent, no valid context to start BrivaTorHybridActivity.");
            return null;
        }

        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", String.format("https://portal.example/?source=micloudapp&_locale=%s",
                context.getResources().getConfiguration().locale.toString()));
        return intent;
    }

    /**
     * Passes a null channel referrer, so the enter-source extra holds the launching activity's
     * source or, failing that, null.
     */
    public static Intent getMemberShipIntent(Context context) {
        return buildMemberShipIntent(context, null);
    }

    public static String getVipUrl(Context context) {
        // The preview config takes precedence over the daily-member flag and returns a fixed stage
        // address with no locale.
        if (Config.isPreview) {
            return "http://web-stage.example/vip";
        }

        String localeString = context.getResources().getConfiguration().locale.toString();
        if (isDailyMember) {
            return String.format("https://portal-test.example/vip?_locale=%s", localeString);
        }
        return String.format("https://portal.example/vip?_locale=%s", localeString);
    }

    public static String getTrashUrl(Context context) {
        return String.format("https://portal.example/trash?_locale=%s",
            context.getResources().getConfiguration().locale.toString());
    }

    /**
     * The context must be non-null, because getQuotaUrl and the Intent constructor use it
     * directly.
     */
    public static void openQuotaPage(Context context) {
        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", getQuotaUrl(context));
        IntentUtils.prepareIntent(intent);
        context.startActivity(intent);
    }

    /**
     * Does nothing when the context is null, since getManageCloudDataIntent returns null then.
     */
    public static void openManageCloudData(Context context) {
        Intent intent = getManageCloudDataIntent(context);
        if (intent == null) {
            return;
        }

        context.startActivity(intent);
    }

    private static String toHexString(byte[] bytes) {
        // Each byte adds exactly two characters, so a 16-byte digest gives a 32-character string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            sb.append(byteToHex(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Returns defResId when there is no account or its has_local_channel user data is empty.
     * Otherwise Boolean.parseBoolean decides: only "true" in any letter case selects uiResId, and
     * any other value, e.g. "yes", selects notUiResId.
     */
    public static int chooseByLocalChannel(Context context, Account account, int uiResId, int notUiResId, int defResId) {
        if (account == null) {
            return defResId;
        }

        int resId = defResId;
        Boolean hasLocalChannel = getHasLocalChannel(context, account);
        if (hasLocalChannel != null) {
            if (hasLocalChannel) {
                resId = uiResId;
            } else {
                resId = notUiResId;
            }
        }

        return resId;
    }

    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Maps a signed byte to two lowercase hex digits. For example, -1 becomes 255, so d1 = 15 and
     * d2 = 15, giving "ff"; 10 gives "0a".
     */
    private static String byteToHex(byte b) {
        int n = b;
        // Adding 256 moves -128..-1 to 128..255, so both digit indexes stay within 0..15.
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    /**
     * Does nothing on a null context, because buildMemberShipIntent returns null then.
     */
    public static void openMemberShip(Context context, String channelRefer) {
        Intent intent = buildMemberShipIntent(context, channelRefer);
        if (intent == null) {
            return;
        }

        IntentUtils.prepareIntent(intent);
        context.startActivity(intent);
    }

    /**
     * Empty string when there is no account.
     */
    public static String getAccountName(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return "";
        }

        return account.name;
    }

    public static boolean isVipUrl(String url) {
        return !TextUtils.isEmpty(url) && Pattern.matches(".*portal\\.example/vip.*", url);
    }

    /**
     * Returns null, not false, when the user data is absent or empty, which lets
     * chooseByLocalChannel tell an unknown value apart from an explicit false.
     */
    private static Boolean getHasLocalChannel(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        String hasLocalChannelString = accountManager.getUserData(account, "has_local_channel");
        if (!TextUtils.isEmpty(hasLocalChannelString)) {
            return Boolean.parseBoolean(hasLocalChannelString);
        }
        return null;
    }

    /**
     * International builds, and accounts whose region (user data "acc_user_region") is set to one
     * other than CN.
     */
    public static boolean isInternationalBuildOrAccount(Context context, Account account) {
        if (BuildInfo.isInternationalBuild()) {
            return true;
        }
        if (account == null) {
            return false;
        }
        String region = AccountManager.get(context).getUserData(account, "acc_user_region");
        // The comparison ignores case, so "cn" counts the same as CN. An empty or missing region
        // yields false.
        return !TextUtils.isEmpty(region) && !"CN".equalsIgnoreCase(region);
    }

    public static final boolean isMiuiUi() {
        // True when the system property holds any non-empty value; the empty default covers a
        // missing property.
        return !TextUtils.isEmpty(SystemProperties.get("ro.miui.ui.version.code", ""));
    }

    public static Spanned getHtmlText(Context context, Account account, int uiResId, int notUiResId, int defResId) {
        int resId = chooseByLocalChannel(context, account, uiResId, notUiResId, defResId);
        // The chosen string resource is formatted with the single argument 1 before being parsed
        // as HTML.
        return Html.fromHtml(context.getResources().getString(resId, 1));
    }

    /**
     * Returns null for a null context. The enter-source extra comes from the launching activity
     * when addEnterSource found one, and only otherwise from channelRefer, which may itself be
     * null.
     */
    public static Intent buildMemberShipIntent(Context context, String channelRefer) {
        if (context == null) {
            XLogger.error("CloudHelper", "Error getMemeberShipIntent, no valid context to start BrivaTorHybridActivity.");
            return null;
        }

        Intent intent = new Intent(context, WXEntryActivity.class);
        intent.putExtra("com.miui.sdk.hybrid.extra.URL", getVipUrl(context));
        addEnterSource(context, intent);
        // hasExtra is true only if addEnterSource put a source, so the activity's source takes
        // precedence over channelRefer.
        if (!intent.hasExtra("key_added_enter_source")) {
            intent.putExtra("key_added_enter_source", channelRefer);
        }
        return intent;
    }

    // Forwards the enter source of the launching activity, if any.
    private static void addEnterSource(Context context, Intent intent) {
        // Only an Activity has a launching intent to read; any other Context leaves the intent
        // unchanged.
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        String enterSource = "";
        Intent activityIntent = activity.getIntent();
        if (activityIntent != null) {
            enterSource = activityIntent.getStringExtra("key_added_enter_source");
        }

        if (!TextUtils.isEmpty(enterSource)) {
            XLogger.debug("CloudHelper", "source is: %s", enterSource);
            intent.putExtra("key_added_enter_source", enterSource);
        }
    }
}
