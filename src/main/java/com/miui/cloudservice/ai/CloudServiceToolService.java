/*
 * Exposes cloud-account operations as annotated tools, each returning an AppResult that carries a
 * localized message. Every tool first calls checkAccount and returns its error unchanged when no
 * account is signed in. It then does its work inside a try block that turns any exception into the
 * generic operation-failed result. Some tools only launch a settings or purchase screen by intent
 * action. Others read quota, member, sync-time or sync-policy data, or flip a per-type sync switch
 * through a provider call. The only shared state is two fixed lookup maps that turn level keys and
 * authority strings into display names.
 */
package com.miui.cloudservice.ai;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.lorlarix.apptoolsdk.AnnotatedToolService;
import com.lorlarix.apptoolsdk.AppResult;
import com.lorlarix.apptoolsdk.Param;
import com.lorlarix.apptoolsdk.Tool;
import com.lorlarix.apptoolsdk.ToolDescription;
import com.miui.cloudservice.R;
import com.miui.cloudservice.sync2.SyncStatusMessages;
import com.miui.cloudservice.util.AuthorityUtils;
import com.miui.cloudservice.util.SyncPolicyHelper;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

import logging.Logger;

import miui.accounts.ExtraAccountManager;
import miui.cloud.content.MiSyncPolicyResolver;
import miui.cloud.sync.MiCloudStatusInfo;

import protection.DataProtectionChecker;

import utils.QuotaUtils;
import utils.SyncSwitchNotifier;

import static kotlin.TuplesKt.to;

/**
 * All tools are public final methods whose annotations supply a tool name and descriptions in
 * Chinese and English. Parameters are declared through the Param annotation.
 */
public final class CloudServiceToolService extends AnnotatedToolService {
    private static final String TAG = "CloudServiceToolService";
    /**
     * This fixed authority key is the only one toggleIdleSync writes the sync strategy for, so the
     * strategy is set once rather than per data type.
     */
    private static final String DEFAULT_AUTHORITY = "default.authority";

    /**
     * The holder has only a private constructor and no members, so this single instance carries no
     * state or behaviour.
     */
    public static final Companion Companion = new Companion();

    /** vipLevel -> name resId */
    private final Map<String, Integer> vipLevelNameMap = MapsKt.mapOf(
            to("None", R.string.member_level_none),
            to("ExtendFirstLevel", R.string.member_level_extend_first),
            to("FirstLevel", R.string.member_level_first),
            to("SecondLevel", R.string.member_level_second),
            to("ThirdLevel", R.string.member_level_third)
    );

    /** authority -> name resId */
    private final Map<String, Integer> authNameMap = MapsKt.mapOf(
            to("com.android.contacts", R.string.sync_name_contacts),
            to("sms", R.string.sync_name_sms),
            to("com.android.calendar", R.string.sync_name_calendar),
            to("notes", R.string.sync_name_notes),
            to("call_log", R.string.sync_name_call_log),
            to("records", R.string.sync_name_records),
            to("records2", R.string.sync_name_records),
            to("com.miui.browser", R.string.sync_name_browser),
            to("wifi", R.string.sync_name_wifi),
            to("com.android.bluetooth.ble.app.headsetdata.provider", R.string.sync_name_bluetooth),
            to("com.miui.gallery.cloud.provider", R.string.sync_name_gallery),
            to("miui.phrase", R.string.sync_name_phrase),
            to("antispam", R.string.sync_name_antispam)
    );

    /**
     * 检查小米账号是否登录
     *
     * @return null 表示已登录，非 null 表示未登录的错误结果
     */
    private AppResult checkAccount() {
        // The account is checked on every tool call rather than cached, so signing out between
        // calls is seen by the next call.
        if (ExtraAccountManager.getXiaomiAccount(this) == null) {
            Logger.info(TAG, "checkAccount: account not logged in");
            return AppResult.error(getString(R.string.tool_account_not_logged_in));
        }
        return null;
    }

    /**
     * Authorities missing from authNameMap come back unchanged, so an unknown value such as "foo"
     * is shown to the user as "foo". Both "records" and "records2" map to the same name.
     */
    private String getAuthorityDisplayName(String authority) {
        Integer resId = authNameMap.get(authority);
        return resId != null ? getString(resId) : authority;
    }

    /**
     * Level keys missing from vipLevelNameMap are returned as is, so an unexpected level still
     * produces readable output instead of failing.
     */
    private String getVipDisplayName(String vipLevelKey) {
        Integer resId = vipLevelNameMap.get(vipLevelKey);
        return resId != null ? getString(resId) : vipLevelKey;
    }

    @Tool(name = "cloud_sync_trigger",
            description = "触发所有已开启业务的数据立即同步，或暂停同步")
    @ToolDescription(value = "Trigger or pause immediate sync for all enabled data types",
            locale = "en")
    public final AppResult manualSync() {
        Logger.info(TAG, "manualSync: start");
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            // The intent is resolved by action only, so whichever activity registers this action
            // handles the sync. Success means the screen was launched, not that any sync finished.
            Intent intent = new Intent("com.xiaomi.action.BRIVATOR_MANUAL_SYNC");
            // Combined with NEW_TASK, CLEAR_TASK clears any existing task of the target activity
            // before it starts, so the screen always opens fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Logger.info(TAG, "manualSync: success");
            return AppResult.success(getString(R.string.tool_manual_sync_started));
        } catch (Exception e) {
            Logger.error(TAG, "manualSync: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    @Tool(name = "cloud_data_protection",
            description = "跳转到端到端加密（数据保护）设置页面")
    @ToolDescription(value = "Open end-to-end encryption (data protection) settings page",
            locale = "en")
    public final AppResult openDataProtectionSettings() {
        Logger.info(TAG, "openDataProtectionSettings: start");
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            // The data protection status is read before any screen opens, so an unavailable
            // feature returns an error instead of opening an empty settings page.
            DataProtectionChecker.Status stat = DataProtectionChecker.check(getApplicationContext());
            boolean canShowAccountPrivacy = stat.canShowAccountPrivacy();
            // Both conditions must hold to abort. When canShowAccountPrivacy is false but code
            // equals -1, the settings page is still opened.
            if (!canShowAccountPrivacy && stat.code != -1) {
                Logger.info(TAG, "openDataProtectionSettings: failed, code=" + stat.code);
                return AppResult.error(getString(R.string.data_protection_unavailable));
            }
            Intent intent = new Intent("com.xiaomi.action.BRIVATOR_E2EE_SETTING");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Logger.info(TAG, "openDataProtectionSettings: success");
            return AppResult.success(getString(R.string.tool_data_protection_opened));
        } catch (Exception e) {
            Logger.error(TAG, "openDataProtectionSettings: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    @Tool(name = "cloud_member_purchase",
            description = "跳转到云空间会员购买/扩容页面")
    @ToolDescription(value = "Open cloud storage membership purchase page",
            locale = "en")
    public final AppResult purchaseCloudMember() {
        Logger.info(TAG, "purchaseCloudMember: start");
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            Intent intent = new Intent("com.xiaomi.action.BRIVATOR_MEMBER");
            // Limiting the intent to this app's own package means only a component of this app can
            // receive the purchase action.
            intent.setPackage(getPackageName());
            // The purchase page address is passed as an extra on the intent, so the receiving
            // component decides what page to load.
            intent.putExtra("com.miui.sdk.hybrid.extra.URL", "https://cloud.example/vip");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Logger.info(TAG, "purchaseCloudMember: success");
            return AppResult.success(getString(R.string.tool_member_purchase_opened));
        } catch (Exception e) {
            Logger.error(TAG, "purchaseCloudMember: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    @Tool(name = "cloud_storage_usage",
            description = "查看云空间总量、已用量、剩余空间")
    @ToolDescription(value = "Query cloud storage: total, used, and remaining space",
            locale = "en")
    public final AppResult queryCloudStorage() {
        Logger.info(TAG, "queryCloudStorage: start");
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            // A null quota is treated as a failure result rather than an empty usage report.
            MiCloudStatusInfo.QuotaInfo quotaInfo = QuotaUtils.getQuotaInfo(this);
            if (quotaInfo != null) {
                long total = quotaInfo.getTotal();
                long used = quotaInfo.getUsed();
                String vip = QuotaUtils.getVipInfo(this);
                String packageInfo = QuotaUtils.getPackageInfo(this);
                // The product is computed in long, so 100 * used cannot overflow int. Integer
                // division truncates: total 200, used 50 gives 25, and used 3 of 7 gives 42. A
                // total of 0 yields 0 to avoid dividing by zero. Used above total would give a
                // value over 100.
                int percent = total > 0 ? (int) ((100 * used) / total) : 0;
                Logger.info(TAG, "queryCloudStorage: total=" + total + ", used=" + used
                        + ", percent=" + percent);
                // The message takes the VIP text, the percentage and the package text, in that
                // order. The raw byte counts appear only in the log.
                return AppResult.success(getString(R.string.tool_cloud_storage_usage, vip, String.valueOf(percent), packageInfo));
            }
            Logger.warn(TAG, "queryCloudStorage: quotaInfo is null");
            return AppResult.error(getString(R.string.tool_operation_failed));
        } catch (Exception e) {
            Logger.error(TAG, "queryCloudStorage: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    @Tool(name = "cloud_member_info",
            description = "查看是否是云服务会员、会员等级")
    @ToolDescription(value = "Query cloud service membership status and level",
            locale = "en")
    public final AppResult queryMemberInfo() {
        Logger.info(TAG, "queryMemberInfo: start");
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            ContentResolver resolver = getContentResolver();
            Uri uri = Uri.parse("content://com.miui.cloudservice.memberinfo/getMemberInfo");
            // This default is returned with a success status when the provider gives no cursor or
            // an empty one.
            String result = getString(R.string.tool_member_info_default);
            // With all query arguments null, every column of the provider's result is returned.
            // Only the first row is read.
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                Throwable failure = null;
                try {
                    if (cursor.moveToFirst()) {
                        result = parseMemberInfo(cursor);
                    }
                } catch (Throwable t) {
                    // The failure is remembered so closeFinally can attach a close error to it. It
                    // is then rethrown and reaches the outer catch, which turns an Exception into
                    // the generic failure result.
                    failure = t;
                    throw t;
                } finally {
                    // closes the cursor; a close failure is attached to the original error
                    CloseableKt.closeFinally(cursor, failure);
                }
            }
            Logger.info(TAG, "queryMemberInfo: result=" + result);
            return AppResult.success(result);
        } catch (Exception e) {
            Logger.error(TAG, "queryMemberInfo: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    /**
     * Reads the level key and the VIP name from the current row, tolerating missing columns and
     * null values. A missing level becomes "None" and a missing name becomes empty. For example,
     * level "SecondLevel" with name "Annual" yields the second-level display name followed by "
     * (Annual)". An empty name yields just the level name.
     */
    private String parseMemberInfo(Cursor cursor) {
        String result;
        int levelIndex = cursor.getColumnIndex("memberLevel");
        int vipNameIndex = cursor.getColumnIndex("memberVipName");
        String vipLevel = "None";
        if (levelIndex >= 0) {
            String val = cursor.getString(levelIndex);
            if (val != null) {
                vipLevel = val;
            }
        }
        String vipDesc = "";
        if (vipNameIndex >= 0) {
            String val = cursor.getString(vipNameIndex);
            if (val != null) {
                vipDesc = val;
            }
        }
        String levelName = getVipDisplayName(vipLevel);
        if (vipDesc.length() > 0) {
            result = levelName + " (" + vipDesc + ")";
        } else {
            result = levelName;
        }
        return result;
    }

    @Tool(name = "cloud_sync_status",
            description = "查询指定业务的上次同步时间")
    @ToolDescription(value = "Query last sync time for a specific data type",
            locale = "en")
    public final AppResult querySyncStatus(@Param(
            name = "authority",
            description = "业务类型: com.android.contacts(联系人), sms(短信), "
                    + "com.android.calendar(日历), miui.phrase(常用语), antispam(安全服务), "
                    + "notes(笔记), call_log(通话记录), records(录音), "
                    + "com.miui.browser(浏览器), wifi(WiFi), com.miui.gallery.cloud.provider(相册), "
                    + "com.android.bluetooth.ble.app.headsetdata.provider(蓝牙)",
            required = true) String authority) {
        Logger.info(TAG, "querySyncStatus: authority=" + authority);
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            // The account is looked up again here because checkAccount only reports whether one
            // exists and does not return it.
            Account account = ExtraAccountManager.getXiaomiAccount(this);
            String authDisplayName = getAuthorityDisplayName(authority);
            String syncTime = SyncStatusMessages.getLastSyncTextForAccount(this, account, authority);
            String result;
            // An empty sync-time text is treated as never synced, and the message uses the display
            // name instead of the raw authority.
            if (syncTime.length() == 0) {
                result = getString(R.string.tool_sync_status_never, authDisplayName);
            } else {
                // The result reads as display name, colon, time text, for example the contacts
                // name followed by ": " and whatever text SyncStatusMessages produced.
                result = authDisplayName + ": " + syncTime;
            }
            Logger.info(TAG, "querySyncStatus: success, authority=" + authority
                    + ", result=" + result);
            return AppResult.success(result);
        } catch (Exception e) {
            Logger.error(TAG, "querySyncStatus: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    @Tool(name = "cloud_sync_idle",
            description = "开启或关闭闲时同步（息屏充电时自动同步）")
    @ToolDescription(value = "Toggle idle sync (auto sync when screen off and charging)",
            locale = "en")
    public final AppResult toggleIdleSync(@Param(
            name = "open",
            description = "true=开启闲时同步, false=关闭(恢复实时同步)",
            required = true) boolean open) {
        Logger.info(TAG, "toggleIdleSync: open=" + open);
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            Account account = ExtraAccountManager.getXiaomiAccount(this);
            // The boolean selects between two strategy constants: true picks the optimized
            // idle-time strategy and false restores the official one.
            int strategy = open
                    ? MiSyncPolicyResolver.MI_SYNC_STRATEGY_MI_OPTIMIZED()
                    : MiSyncPolicyResolver.MI_SYNC_STRATEGY_OFFICIAL();
            SyncPolicyHelper.setSyncStrategy(account, DEFAULT_AUTHORITY, strategy);
            String statusText = getString(open ? R.string.tool_state_on : R.string.tool_state_off);
            Logger.info(TAG, "toggleIdleSync: success, strategy=" + strategy);
            return AppResult.success(getString(R.string.tool_idle_sync_result, statusText));
        } catch (Exception e) {
            Logger.error(TAG, "toggleIdleSync: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    @Tool(name = "cloud_sync_switch",
            description = "开启或关闭指定业务的云同步开关。"
                    + "注意：如已开启端到端加密，部分业务需在设置页面操作")
    @ToolDescription(value = "Toggle cloud sync switch for a specific data type. "
            + "Note: some types require UI if E2EE is enabled",
            locale = "en")
    public final AppResult toggleSyncSwitch(
            @Param(
                    name = "authority",
                    description = "业务类型: com.android.contacts(联系人), sms(短信), "
                            + "com.android.calendar(日历), miui.phrase(常用语), antispam(安全服务), "
                            + "notes(笔记), call_log(通话记录), records(录音), "
                            + "com.miui.browser(浏览器), wifi(WiFi), "
                            + "com.miui.gallery.cloud.provider(相册), "
                            + "com.android.bluetooth.ble.app.headsetdata.provider(蓝牙)",
                    required = true) String authority,
            @Param(
                    name = "open",
                    description = "true=开启, false=关闭",
                    required = true) boolean open) {
        Logger.info(TAG, "toggleSyncSwitch: authority=" + authority + ", open=" + open);
        AppResult checkResult = checkAccount();
        if (checkResult != null) {
            return checkResult;
        }
        try {
            // The switch is changed through a provider call instead of directly. The provider
            // reports its outcome as an int under "result_code" in the returned bundle.
            Uri uri = Uri.parse("content://com.miui.cloudservice.provider.SyncSwitchProvider");
            Bundle extras = new Bundle();
            extras.putString("authority", authority);
            extras.putBoolean("open", open);
            Bundle bundle = getContentResolver().call(
                    uri, "setSyncAutomatically", null, extras);
            // A null bundle and a missing key both collapse to -1. That value falls through
            // parseResultCode to the generic failure message.
            int resultCode = bundle != null ? bundle.getInt("result_code", -1) : -1;
            Logger.info(TAG, "toggleSyncSwitch: resultCode=" + resultCode);
            // Listeners are notified only when the provider reports success (0) and AuthorityUtils
            // says this authority needs a notification. A failed or rejected toggle therefore
            // sends nothing.
            if (resultCode == 0 && AuthorityUtils.needsSwitchNotify(authority)) {
                Account account = ExtraAccountManager.getXiaomiAccount(this);
                SyncSwitchNotifier.notifySwitchChanged(getApplicationContext(), account, authority, open, TAG);
            }
            return parseResultCode(authority, open, bundle, resultCode);
        } catch (SecurityException e) {
            Logger.warn(TAG, "toggleSyncSwitch: permission denied", e);
            return AppResult.error(getString(R.string.tool_permission_denied));
        } catch (Exception e) {
            Logger.error(TAG, "toggleSyncSwitch: failed", e);
            return AppResult.error(getString(R.string.tool_operation_failed));
        }
    }

    /**
     * Maps the provider's result code to a user message. A code of 0 means success. A code of -2
     * carries the provider's own error text in "call_error_msg". A code of -3 means the switch
     * cannot be changed here. Any other code falls back to the generic failure message.
     */
    private AppResult parseResultCode(String authority, boolean open, Bundle bundle, int resultCode) {
        String symbol;
        String message;
        if (resultCode == 0) {
            symbol = getString(open ? R.string.tool_state_on : R.string.tool_state_off);
            // The on/off label is joined directly to the display name with no space and passed as
            // a single argument to the message template.
            message = getString(R.string.tool_sync_switch_result, symbol + getAuthorityDisplayName(authority));
            return AppResult.success(message);
        }
        if (resultCode == -2) {
            // The provider's error text is used only when present and non-empty. Null, empty or a
            // missing bundle all fall back to the generic failure message.
            String errorMsg = bundle != null ? bundle.getString("call_error_msg") : null;
            if (errorMsg == null) {
                errorMsg = "";
            }
            if (errorMsg.length() == 0) {
                errorMsg = getString(R.string.tool_operation_failed);
            }
            return AppResult.error(errorMsg);
        }
        if (resultCode == -3) {
            return AppResult.error(getString(R.string.tool_sync_switch_unavailable));
        }
        return AppResult.error(getString(R.string.tool_operation_failed));
    }

    /**
     * Has only a private constructor, so the single static instance above is the only one.
     */
    public static final class Companion {
        private Companion() {
        }
    }

}
