package snackbar;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.cloudservice.R;

import miui.cloud.sync.MiCloudStatusInfo;

/**
 * The snack bar prompt this app offers the Settings app: a warning while the account's cloud
 * storage (its last stored status) is full or almost full. A prompt the user tapped is not offered
 * again; the times it was shown are counted.
 */
public class SnackBarManager {
    static final String PREFS = "settings_snack_bar";
    static final String ITEM_FULL = "cloud_space_full";
    static final String ITEM_LOW = "cloud_space_low";

    public static SnackBarItem getItem(Context context, boolean full) {
        MiCloudStatusInfo status = MiCloudStatusInfo.fromUserData(context);
        MiCloudStatusInfo.QuotaInfo quota = status == null ? null : status.getQuotaInfo();
        if (quota == null || !(quota.isSpaceFull() || quota.isSpaceLowPercent())) {
            return null;
        }
        String id = quota.isSpaceFull() ? ITEM_FULL : ITEM_LOW;
        if (prefs(context).getBoolean(id + "_clicked", false)) {
            return null;
        }
        SnackBarItem item = new SnackBarItem(id, quota.isSpaceFull() ? 2 : 1, 0,
                "com.xiaomi.action.BRIVATOR_MAIN", null, null, null);
        String locale = context.getResources().getConfiguration().locale.toString();
        item.texts.put(locale, context.getString(quota.isSpaceFull()
                ? R.string.snack_bar_cloud_space_full : R.string.snack_bar_cloud_space_low));
        if (full) {
            item.summaries.put(locale, context.getString(R.string.snack_bar_cloud_space_summary));
        }
        return item;
    }

    public static void onItemShown(Context context, String id) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(id + "_shown", prefs.getInt(id + "_shown", 0) + 1).apply();
    }

    public static void onItemClicked(Context context, String id) {
        prefs(context).edit().putBoolean(id + "_clicked", true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
