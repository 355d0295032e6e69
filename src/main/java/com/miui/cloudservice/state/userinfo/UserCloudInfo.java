/*
 * Keeps per-account cloud state in one preferences file tagged with a user id. It holds the member
 * level, the VIP name and its locale, and the last member-info query, cloud-quota query and
 * sync-stats upload times. Each getter opens the prefs and reads through compareIndexValue with
 * the caller's user id and a default. Each setter batches its values together with the user id and
 * commits them with a single clearFirstIfIndexValueMismatchAndSaveAllAtOnce call. The tasks in
 * this package read a time here, do their network work, then call the matching update or save
 * method.
 */
package com.miui.cloudservice.state.userinfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.PrivateSharedPrefsWithIndex;

import miui.cloud.helper.BroadcastIntentHelper;
import miui.cloud.sync.VipInfo;

public class UserCloudInfo {
    private static final String PREF_MEMBER_STATUS_QUERY = "member_status_query_pref";
    private static final String PREF_USER_ID = "pref_user_id";
    private static final String PREF_USER_MEMBER_LEVEL = "pref_member_level";
    private static final String PREF_USER_MEMBER_VIP_NAME = "pref_member_vipname";
    private static final String PREF_LAST_QUERY_CLOUD_QUOTA_RTC_MS = "pref_last_query_cloud_quota_rtc_ms";
    private static final String PREF_USER_MEMBER_VIPNAME_LANGUAGE = "pref_member_vip_name_language";
    private static final String PREF_LAST_QUERY_MEMBER_INFO_RTC_MS = "pref_last_query_member_info_rtc_ms";
    private static final String PREF_LAST_UPLOAD_SYNC_STATS_RTC_MS = "pref_last_upload_sync_stats_rtc_ms";

    /**
     * A new wrapper is built on every call. PREF_USER_ID is passed as the index key, the same key
     * the save methods write the user id under.
     */
    public static PrivateSharedPrefsWithIndex getUserCloudInfoSharedPrefs(Context context) {
        return new PrivateSharedPrefsWithIndex(context,
                PREF_MEMBER_STATUS_QUERY,
                PREF_USER_ID);
    }

    /**
     * Only non-empty fields are written, so an empty vipName or level leaves the stored value as
     * it is. The VIP-name broadcast is sent whenever a name is present. The level broadcast is
     * sent only when the level differs from the stored one.
     */
    public static void updateUserMemberStatusInfo(Context context, String userId, VipInfo vipInfo, String locale) {
        final PrivateSharedPrefsWithIndex sharedPrefs = getUserCloudInfoSharedPrefs(context);
        PrivateSharedPrefsWithIndex.SharedPrefsValues changed = sharedPrefs.editBatchedSharedPrefsValues();
        String vipName = vipInfo.vipName;
        if (!TextUtils.isEmpty(vipName)) {
            // The stored name is the display form, for example "Premium" becomes the
            // member_menu_vipname_premium string, and it is stored with the locale used for the
            // query.
            changed.put(PREF_USER_MEMBER_VIP_NAME, translateVipName(context,vipName));
            changed.put(PREF_USER_MEMBER_VIPNAME_LANGUAGE, locale);
            Intent intent = new Intent("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
            intent.putExtra("extra_brivator_member_status", true);
            context.sendBroadcast(intent);
        }
        String level = vipInfo.level;
        if (!TextUtils.isEmpty(level)) {
            // 当用户等级前后不一致，广播
            if (!TextUtils.equals(sharedPrefs.compareIndexValueAndGetString(userId, PREF_USER_MEMBER_LEVEL, null), level)) {
                changed.put(PREF_USER_MEMBER_LEVEL, level);
                Intent intent = new Intent("com.miui.cloudservice.action.USER_LEVEL_DETAIL");
                intent.putExtra("level", level);
                // Only receivers holding the BRIVATOR_STATUS_SERVICE permission get this
                // broadcast. The intent is first passed through BroadcastIntentHelper.
                context.sendBroadcast(BroadcastIntentHelper.getBackgroundReceiverAllowedBroadcastIntent(intent),"com.miui.cloudservice.permission.BRIVATOR_STATUS_SERVICE");
            }
        }
        // The user id goes into the same batch, so it is committed together with the member
        // fields.
        changed.put(sharedPrefs.getIndexKey(), userId);
        changed.clearFirstIfIndexValueMismatchAndSaveAllAtOnce();
    }

    public static long getLastUploadSyncStatsRtcMs(Context context, String userId, long defaultRtcMs) {
        final PrivateSharedPrefsWithIndex sharedPrefs = getUserCloudInfoSharedPrefs(context);
        return sharedPrefs.compareIndexValueAndGetLong(userId, PREF_LAST_UPLOAD_SYNC_STATS_RTC_MS,
                defaultRtcMs);
    }

    /**
     * Unlike the other savers, this one returns the commit call's result. SyncStatsUploadTask
     * ignores that result.
     */
    public static boolean saveUploadSyncStatsRtcMs(Context context, String userId, long rtcMs) {
        final PrivateSharedPrefsWithIndex sharedPrefs = getUserCloudInfoSharedPrefs(context);
        PrivateSharedPrefsWithIndex.SharedPrefsValues changed = sharedPrefs.editBatchedSharedPrefsValues();
        changed.put(PREF_USER_ID, userId);
        changed.put(PREF_LAST_UPLOAD_SYNC_STATS_RTC_MS,rtcMs);
        return changed.clearFirstIfIndexValueMismatchAndSaveAllAtOnce();
    }

    /**
     * 翻译vipName
     */
    private static String translateVipName(Context context,String vipName) {
        // Maps the four known server names to localized strings. Any other value is returned
        // exactly as received.
        switch (vipName) {
            case "Free":
                vipName = context.getString(R.string.member_menu_vipname_free);
                break;
            case "Premium":
                vipName = context.getString(R.string.member_menu_vipname_premium);
                break;
            case "Mega":
                vipName = context.getString(R.string.member_menu_vipname_mega);
                break;
            case "Ultra":
                vipName = context.getString(R.string.member_menu_vipname_ultra);
                break;
            default:
                break;
        }
        return vipName;
    }

    /**
     * Returns defaultRtcMs when no cloud-quota time is read for this user id.
     */
    public static long getLastQueryCloudQuotaRtcMs(Context context, String userId, long defaultRtcMs) {
        final PrivateSharedPrefsWithIndex sharedPrefs = getUserCloudInfoSharedPrefs(context);
        return sharedPrefs.compareIndexValueAndGetLong(userId, PREF_LAST_QUERY_CLOUD_QUOTA_RTC_MS,
                defaultRtcMs);
    }

    public static void saveLastQueryCloudQuotaRtcMs(Context context, String userId, long rtcMs) {
        final PrivateSharedPrefsWithIndex sharedPrefs = getUserCloudInfoSharedPrefs(context);
        PrivateSharedPrefsWithIndex.SharedPrefsValues changed = sharedPrefs.editBatchedSharedPrefsValues();
        changed.put(PREF_LAST_QUERY_CLOUD_QUOTA_RTC_MS,rtcMs);
        changed.put(PREF_USER_ID, userId);
        changed.clearFirstIfIndexValueMismatchAndSaveAllAtOnce();
    }

    /**
     * MemberInfoQueryTask passes 0 as the default, so a user with no stored time is queried at
     * once.
     */
    public static long getLastQueryMemberInfoRtcMs(Context context, String userId, long defaultRtcMs) {
        final PrivateSharedPrefsWithIndex sharedPrefs = getUserCloudInfoSharedPrefs(context);
        return sharedPrefs.compareIndexValueAndGetLong(userId, PREF_LAST_QUERY_MEMBER_INFO_RTC_MS,
                defaultRtcMs);
    }

    public static void saveLastQueryMemberInfoRtcMs(Context context, String userId, long rtcMs) {
        final PrivateSharedPrefsWithIndex sharedPrefs = getUserCloudInfoSharedPrefs(context);
        PrivateSharedPrefsWithIndex.SharedPrefsValues changed = sharedPrefs.editBatchedSharedPrefsValues();
        changed.put(PREF_LAST_QUERY_MEMBER_INFO_RTC_MS,rtcMs);
        changed.put(PREF_USER_ID, userId);
        changed.clearFirstIfIndexValueMismatchAndSaveAllAtOnce();
    }

}
