/*
 * Turns sync results and timestamps into user-facing strings from the app's resources. Last-sync
 * text comes from the stored status of an account and authority. Each error kind maps to one
 * message. Warning text is the given string colored with the warning color across its full length.
 */
package com.miui.cloudservice.sync2;

import android.accounts.Account;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.DeviceUtils;
import com.miui.cloudservice.util.TimeFormatter;

import miui.cloud.content.MiCloudSyncStatusInfo;
import miui.os.Build;

public class SyncStatusMessages {
    public static String getLastSyncTimeText(Context context, long timestamp) {
        String lastSyncTime = TimeFormatter.formatRelativeTime(context, timestamp);
        // Returns an empty string instead of the template when the formatter gives nothing, so no
        // label is shown with a blank time.
        if (!TextUtils.isEmpty(lastSyncTime)) {
            return String.format(context.getString(R.string.brivator_preference_last_sync_time), lastSyncTime);
        } else {
            return "";
        }
    }

    private static String getSimActivationErrorText(Context context) {
        // Picks between two messages depending on whether a SIM is inserted.
        return DeviceUtils.hasInsertedSim()
                ? context.getString(R.string.brivator_sync_result_sim_activated_error)
                : context.getString(R.string.brivator_sync_result_get_sim_info_error);
    }

    public static String getLastSyncTextForAccount(Context context, Account account, String authority) {
        MiCloudSyncStatusInfo syncStatusInfo = miui.cloud.content.ContentResolver.getBrivaTorSyncStatus(account, authority);
        // A missing status record counts as time 0, and Math.max clamps a negative success time to
        // 0 as well, so -5 becomes 0.
        long lastSyncTime = Math.max(syncStatusInfo == null ? 0 : syncStatusInfo.getLastSuccessTime(), 0);
        return getLastSyncTimeText(context, lastSyncTime);
    }

    public static CharSequence getBusyOrNetworkErrorText(Context context) {
        return createWarningText(context, context.getString(R.string.system_busy_or_network_error));
    }

    public static String getSyncErrorMessage(Context context, StateAndTime.SyncResult errorType) {
        // The six generic failures share one message, INIT and SUCCESS give an empty string, and
        // any constant not listed falls through to the exception.
        switch (errorType) {
            case UNKNOWN_ERROR:
            case REQUEST_ERROR:
            case INTERNAL_ERROR:
            case AUTHENTICATION_ERROR:
            case IO_ERROR:
            case PARSE_ERROR:
                return context.getString(R.string.brivator_sync_result_common_message);
            case ACTIVATE_ERROR:
                return getSimActivationErrorText(context);
            case CTA_PERMISSION_DENY_ERROR:
                return context.getString(R.string.brivator_sync_result_cta_permission_error);
            case CLOUD_STORAGE_FULL_ERROR:
                return context.getString(R.string.brivator_sync_result_cloud_storage_full);
            case WLAN_ONLY_ERROR:
                // The Wi-Fi-only message has separate strings for international and other builds.
                return context.getString(Build.IS_INTERNATIONAL_BUILD ? R.string.brivator_sync_result_wifi_only : R.string.brivator_sync_result_wifi_only_china);
            case SPACE_LIMIT_ERROR:
                return context.getString(R.string.brivator_sync_result_secure_space_limit);
            case ALREADY_IN_PROGRESS_ERROR:
                return context.getString(R.string.brivator_request_sync_too_frequent);
            case BUG_FIX_MI_CANCELED:
            case BUG_FIX_CANCELED:
                return context.getString(R.string.brivator_last_sync_canceled);
            case INIT:
            case SUCCESS:
                return "";
            default:
                throw new IllegalArgumentException("unknown status or null");
        }
    }

    public static SpannableString createWarningText(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        int warningTextColor = context.getResources().getColor(R.color.brivator_preference_warning_text_color);
        // The span covers the whole text; INCLUSIVE_EXCLUSIVE makes text later inserted at the
        // start take the color, while text appended at the end does not.
        spannableString.setSpan(new ForegroundColorSpan(warningTextColor), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
