/*
 * Turns sync state into text for display. formatSyncTime and getSyncSuccessTimeDesc build the
 * last-sync line from a time. transformSyncStateToMessage maps each StateAndTime.State to a string
 * resource and returns an empty string for SUCCESS and INIT. createErrorColoredSpannableString
 * paints a whole message in the warning color.
 */
package com.miui.cloudservice.state;

import android.accounts.Account;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.SimStateUtil;
import com.miui.cloudservice.util.TimeFormatter;

import miui.cloud.content.ContentResolver;
import miui.cloud.content.MiCloudSyncStatusInfo;

public class SyncStateUIUtil {
    /**
     * @return 上次同步时间的描述，无法格式化时返回空串。
     */
    public static String formatSyncTime(Context context, long time) {
        String syncTimeDesc = TimeFormatter.formatRelativeTime(context, time);
        // An empty or null relative time gives an empty result; otherwise the resource string is
        // used as a format pattern with that one argument.
        if (!TextUtils.isEmpty(syncTimeDesc)) {
            return String.format(context.getString(R.string.brivator_preference_last_sync_time),
                    syncTimeDesc);
        }
        return "";
    }

    public static String getSyncSuccessTimeDesc(Context context, Account account,
            String authority) {
        // A missing status or a negative success time both become 0, which is passed on to
        // formatSyncTime.
        long time = 0;
        MiCloudSyncStatusInfo info = ContentResolver.getBrivaTorSyncStatus(
                account, authority);
        if (info != null) {
            time = info.getLastSuccessTime();
        }
        time = Math.max(time, 0);
        return formatSyncTime(context, time);
    }

    public static CharSequence getErrorColoredWaitingForSyncTimeoutMsg(Context context) {
        return createErrorColoredSpannableString(context,
                context.getString(R.string.system_busy_or_network_error));
    }

    /**
     * 根据内部的状态将其转换成对用户显示的异常信息。
     *
     * @param status 内部的状态。
     */
    public static String transformSyncStateToMessage(Context context,
            StateAndTime.State status) {
        // A null status throws NullPointerException at the switch itself; the default branch is
        // reached only by a constant not listed below.
        switch (status) {

            case UNKNOWN_ERROR:
            case REQUEST_ERROR:
            case INTERNAL_ERROR:
            case AUTHENTICATION_ERROR:
            case IO_ERROR:
            case PARSE_ERROR:
                return context.getString(R.string.brivator_sync_result_common_message);
            case ACTIVATE_ERROR:
                return getSimRelatedErrorMessage(context);
            case CTA_PERMISSION_DENY_ERROR:
                return context.getString(R.string.brivator_sync_result_cta_permission_error);
            case CLOUD_STORAGE_FULL_ERROR:
                return context.getString(R.string.brivator_sync_result_cloud_storage_full);
            case WLAN_ONLY_ERROR:
                return context.getString(R.string.brivator_sync_result_wifi_only);
            case SPACE_LIMIT_ERROR:
                return context.getString(R.string.brivator_sync_result_secure_space_limit);
            case ALREADY_IN_PROGRESS_ERROR:
                return context.getString(R.string.brivator_request_sync_too_frequent);
            // Both cancel states share the same message.
            case BUG_FIX_MI_CANCELED:
            case BUG_FIX_CANCELED:
                return context.getString(R.string.brivator_last_sync_canceled);
            // Non-error states return an empty string, not null.
            case SUCCESS:
            case INIT:
                return "";
            default:
                throw new IllegalArgumentException("unknown status or null");
        }
    }

    /**
     * The choice depends on the SIM state at the time of the call, not on the state when the sync
     * failed.
     */
    private static String getSimRelatedErrorMessage(Context context) {
        if (SimStateUtil.hasInsertedUnActivatedSim()) {
            return context.getString(R.string.brivator_sync_result_sim_activated_error);
        } else {
            return context.getString(R.string.brivator_sync_result_get_sim_info_error);
        }
    }

    public static SpannableString createErrorColoredSpannableString(Context context,
            String syncMessage) {
        // colored
        SpannableString spannableString = new SpannableString(syncMessage);
        int warningColor = context.getResources()
                .getColor(R.color.brivator_preference_warning_text_color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                warningColor);
        // The span covers the whole text with SPAN_INCLUSIVE_EXCLUSIVE, so text inserted at the
        // start takes the color and text appended at the end does not.
        spannableString
                .setSpan(colorSpan, 0, syncMessage.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
