/*
 * Builds the quota warning notification from a bundle holding the warning type. It fixes the
 * hide-button flag at construction, along with one PendingIntent shared by the content tap and the
 * action button. isLimited asks QuotaWarningHelper for a step code and keeps it in showCode, and
 * afterShow records that step plus a show stat, so afterShow depends on an earlier isLimited call.
 * The Factory keeps one static instance and rebuilds it only when the warning type or the
 * quota-exceeded state changes.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.NotificationProxyActivity;
import com.miui.cloudservice.R;

public class QuotaWarningNotification extends BaseNotification {
    private final String warnType;
    private final boolean showWithoutButton;
    private final PendingIntent clickIntent;
    /**
     * -1 equals NO_REASON, for which recordNotifyStep writes no timestamp.
     */
    private int showCode = -1;

    protected QuotaWarningNotification(Context context, Bundle data, int id) {
        super(context, data, id);

        if (data == null) {
            throw new IllegalArgumentException("Bundle should not be none!");
        }

        String type = data.getString(QuotaWarningHelper.EXTRA_WARN_TYPE);
        if (!QuotaWarningHelper.isValidWarnType(type)) {
            throw new IllegalArgumentException(
                    "warnType is invalid when creating quota warning notification : \"" + type + "\"");
        }

        warnType = type;
        // Evaluated once here; the Factory later compares it with a fresh check to decide whether
        // to rebuild.
        showWithoutButton = QuotaWarningHelper.isQuotaExceeded(context);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 2008, so the
        // extras always come from this instance.
        clickIntent = PendingIntent.getActivity(context,
                2008, buildIntent(context),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The tap goes through NotificationProxyActivity, and these extras are exactly what
     * QuotaWarningHelper.handleClick validates.
     */
    private Intent buildIntent(Context context) {
        Intent intent = new Intent(context, NotificationProxyActivity.class);
        intent.putExtra("proxy_action", QuotaWarningHelper.ACION_QUOTA_NOTI_ON_CLICK);
        intent.putExtra(QuotaWarningHelper.EXTRA_WARN_TYPE, warnType);
        intent.putExtra(QuotaWarningHelper.EXTRA_IS_SHOW_WITHOUT_BUTTON, showWithoutButton);
        return intent;
    }

    @Override
    protected CharSequence getActionTitle(Context context) {
        return context.getString(R.string.noti_quota_button_text);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        return clickIntent;
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(QuotaWarningHelper.getSumRes(warnType, showWithoutButton));
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(QuotaWarningHelper.getTitleRes(warnType, showWithoutButton));
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context, "BrivaTorQuotaWarningNotification",
                getNotificationId());
    }

    @Override
    public boolean isLimited() {
        showCode = QuotaWarningHelper.getNotifyStatus(context);
        return showCode == QuotaWarningHelper.NO_REASON;
    }

    @Override
    public void afterShow() {
        QuotaWarningHelper.recordNotifyStep(context, showCode);
        // Reset so that a second afterShow without a new isLimited call records no step.
        showCode = QuotaWarningHelper.NO_REASON;
        QuotaWarningHelper.recordStat("key_show", warnType, showWithoutButton);
    }

    @Override
    protected boolean hasAction(PendingIntent intent) {
        // When quota is exceeded the action button is dropped, but the content tap still uses
        // clickIntent.
        return super.hasAction(intent) && !showWithoutButton;
    }

    @Override
    protected PendingIntent getActionIntent(Context context) {
        return clickIntent;
    }

    @Override
    protected int getSmallIcon() {
        return R.drawable.notif_brivator;
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Factory extends BaseNotification.BaseNotificationFactory {
        private static QuotaWarningNotification instance;

        public Factory(int id) {
            super(id);
        }

        @Override
        public BaseNotification create(Context context, Bundle newBundle) {

            // A stale instance would keep its old type and button flag, because both are final.
            if (instance == null || isBundleChanged(context, newBundle)) {
                instance = new QuotaWarningNotification(context, newBundle, notificationId);
            }
            return instance;
        }

        public boolean isBundleChanged(Context context, Bundle newBundle) {
            // A missing type reads as "" and never matches the stored valid type, so it forces a
            // rebuild, and the constructor then rejects it.
            return !TextUtils.equals(newBundle.getString(QuotaWarningHelper.EXTRA_WARN_TYPE, ""),
                    instance.warnType) ||
                    QuotaWarningHelper.isQuotaExceeded(context) != instance.showWithoutButton;
        }
    }
}
