/*
 * Reads and writes per-account state for the member info, cloud quota and sync stats work in one
 * preference store, built through PrefValue from the store name and the key that holds the last
 * queried user ID. Each getter passes the caller's user ID along with the key. Each setter writes
 * its value together with that user ID in one batch and commits it. saveMemberStatus stores the
 * localized tier name and the level from a VipInfo, and sends broadcasts so other components learn
 * of the change.
 */
package com.miui.cloudservice.state.userinfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.PrefValue;

import miui.cloud.sync.VipInfo;
import miui.cloud.helper.BroadcastIntentHelper;

public class MemberStatusPrefs {
    private static final String PREF_MEMBER_VIP_NAME_LANGUAGE = "pref_member_vip_name_language";
    private static final String PREF_MEMBER_VIPNAME = "pref_member_vipname";
    private static final String PREF_MEMBER_LEVEL = "pref_member_level";
    private static final String PREF_LAST_QUERY_CLOUD_QUOTA_RTC_MS = "pref_last_query_cloud_quota_rtc_ms";
    private static final String PREF_MEMBER_STATUS_QUERY = "member_status_query_pref";

    private static final String PREF_LAST_QUERY_MEMBER_INFO_RTC_MS = "pref_last_query_member_info_rtc_ms";
    private static final String PREF_LAST_UPLOAD_SYNC_STATS_RTC_MS = "pref_last_upload_sync_stats_rtc_ms";

    /*
     * record the account that the last user info query requested
     */
    private static final String PREF_USER_ID = "pref_user_id";

    /**
     * Builds a new PrefValue on every call; no instance is kept between calls.
     */
    public static PrefValue getPrefs(final Context context) {
        return new PrefValue(context, PREF_MEMBER_STATUS_QUERY, PREF_USER_ID);
    }

    public static long getLastQueryCloudQuotaTime(Context context, String userId, long defVal) {
        return getPrefs(context).getLong(userId, PREF_LAST_QUERY_CLOUD_QUOTA_RTC_MS, defVal);
    }

    /**
     * QueryMemberInfoTask passes 0 as defVal, so when that default comes back, now minus 0 is far
     * above one day and the query runs.
     */
    public static long getLastQueryMemberInfoTime(Context context, String userId, long defVal) {
        return getPrefs(context).getLong(userId, PREF_LAST_QUERY_MEMBER_INFO_RTC_MS, defVal);
    }

    public static long getLastUploadSyncStatsTime(Context context, String userId, long defVal) {
        return getPrefs(context).getLong(userId, PREF_LAST_UPLOAD_SYNC_STATS_RTC_MS, defVal);
    }

    public static void setLastQueryCloudQuotaTime(Context context, String userId, long lastQueryCloudQuotaTime) {
        PrefValue.Batch batch = getPrefs(context).edit();
        batch.putLong(PREF_LAST_QUERY_CLOUD_QUOTA_RTC_MS, lastQueryCloudQuotaTime);
        // The user ID goes into the same batch as the time, so both are written by the one commit.
        batch.putString(PREF_USER_ID, userId);
        batch.commit();
    }

    public static void setLastQueryMemberInfoTime(Context context, String userId, long lastQueryMemberInfoTime) {
        PrefValue.Batch batch = getPrefs(context).edit();
        batch.putLong(PREF_LAST_QUERY_MEMBER_INFO_RTC_MS, lastQueryMemberInfoTime);
        batch.putString(PREF_USER_ID, userId);
        batch.commit();
    }

    /**
     * Unlike the other two setters, this one returns the result of commit to the caller.
     */
    public static boolean setLastUploadSyncStatsTime(Context context, String userId, long time) {
        PrefValue.Batch batch = getPrefs(context).edit();
        batch.putString(PREF_USER_ID, userId);
        batch.putLong(PREF_LAST_UPLOAD_SYNC_STATS_RTC_MS, time);
        return batch.commit();
    }

    /**
     * Precondition: parsed must not be null, because its fields are read directly. The tier name
     * is rewritten and its broadcast sent on every call with a non-empty vipName. The level is
     * written and broadcast only when it differs from the stored one. Both broadcasts go out
     * before the batch is committed.
     */
    public static void saveMemberStatus(Context context, String userId, VipInfo parsed, String language) {
        PrefValue prefs = getPrefs(context);
        PrefValue.Batch batch = prefs.edit();

        if (!TextUtils.isEmpty(parsed.vipName)) {
            batch.putString(PREF_MEMBER_VIPNAME, getVipNameText(context, parsed.vipName));
            batch.putString(PREF_MEMBER_VIP_NAME_LANGUAGE, language);
            // broadcast that member status has changed
            {
                Intent intent = new Intent("com.xiaomi.action.BRIVATOR_STATUS_INFO_CHANGED");
                intent.putExtra("extra_brivator_member_status", true);
                context.sendBroadcast(intent);
            }
        }

        // Example: a stored level "2" and a parsed level "2" write nothing and send no broadcast,
        // while a parsed "3" stores "3" and broadcasts it. A null stored level counts as different
        // from any non-empty level.
        if (!TextUtils.isEmpty(parsed.level)
                && !TextUtils.equals(prefs.getString(userId, PREF_MEMBER_LEVEL, null), parsed.level)) {
            batch.putString(PREF_MEMBER_LEVEL, parsed.level);
            // broadcast that member level has changed
            {
                Intent intent = new Intent("com.miui.cloudservice.action.USER_LEVEL_DETAIL");
                intent.putExtra("level", parsed.level);
                // The intent passes through BroadcastIntentHelper and is sent with a receiver
                // permission, so only holders of that permission receive it.
                Intent broadcastIntent = BroadcastIntentHelper.getBackgroundReceiverAllowedBroadcastIntent(intent);
                context.sendBroadcast(broadcastIntent, "com.miui.cloudservice.permission.BRIVATOR_STATUS_SERVICE");
            }
        }

        // The member status query is with this account
        batch.putString(prefs.getKey(), userId);
        batch.commit();
    }

    /**
     * Maps the four known tier names to localized strings and returns any other name unchanged. A
     * null argument would throw in the String switch; saveMemberStatus avoids this by checking for
     * empty first.
     */
    private static String getVipNameText(Context context, String sourceVipName) {
        switch (sourceVipName) {
            case "Free":
                return context.getString(R.string.member_menu_vipname_free);
            case "Premium":
                return context.getString(R.string.member_menu_vipname_premium);
            case "Mega":
                return context.getString(R.string.member_menu_vipname_mega);
            case "Ultra":
                return context.getString(R.string.member_menu_vipname_ultra);

            default:
                return sourceVipName;
        }
    }
}
