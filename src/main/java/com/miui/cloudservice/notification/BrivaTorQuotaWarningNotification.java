/*
 * Builds a storage-quota warning notification whose title and text are string resource ids taken
 * from the extras. Tapping it opens BrivaTorMainActivity, and its upgrade action opens the
 * membership screen; both are tagged with the source name for statistics. The Creator keeps one
 * instance but rebuilds it when the requested ids differ from the cached ones, so the helper posts
 * the new wording under the same name and id.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.BrivaTorMainActivity;
import com.miui.cloudservice.util.CloudHelper;

public class BrivaTorQuotaWarningNotification extends BrivaTorNotificationBase {
    private int mContentTitleId;
    private int mContentTextId;
    protected BrivaTorQuotaWarningNotification(Context context, Bundle extra) {
        super(context, extra);

        if (extra != null) {
            mContentTitleId = extra.getInt("extra_content_title_id", 0);
            mContentTextId = extra.getInt("extra_content_text_id", 0);
        }
    }

    @Override
    protected String getContentTitle(Context context) {
        return context.getString(mContentTitleId);
    }

    @Override
    protected String getContentText(Context context) {
        return context.getString(mContentTextId);
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        // wrapStatIntent adds the source extra to this intent in place, so its return value is not
        // needed.
        wrapStatIntent(intent, "BrivaTorQuotaWarningNotification");
        // Request code 1 keeps this PendingIntent distinct from the code-0 ones built for the same
        // activity, so FLAG_CANCEL_CURRENT on either does not cancel the other.
        return PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, 
                "BrivaTorQuotaWarningNotification");
    }

    @Override
    protected CharSequence getActionTitle(Context context) {
        return context.getString(R.string.brivator_upgrade_member);
    }

    @Override
    protected PendingIntent getActionPendingIntent(Context context) {
        return PendingIntent.getActivity(context, 0, 
                wrapStatIntent(CloudHelper.getMemberShipIntent(context), "BrivaTorQuotaWarningNotification"), 
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getActionIcon() {
        return R.drawable.notif_brivator;
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorQuotaWarningNotification mBrivaTorNotification;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle extra) {
            // Compared only when an instance exists. For example, cached ids (A, B) with extras
            // holding (A, C) produce a new instance, while (A, B) returns the cached one.
            if (mBrivaTorNotification == null || isContentChanged(extra)) {
                mBrivaTorNotification = new BrivaTorQuotaWarningNotification(context, extra);
            }
            return mBrivaTorNotification;
        }

        public boolean isContentChanged(Bundle extra) {
            if (extra.getInt("extra_content_title_id", 0) != mBrivaTorNotification.mContentTitleId
                ||
                extra.getInt("extra_content_text_id", 0) != mBrivaTorNotification.mContentTextId) {
                return true;
            }
            return false;
        }
    }
}
