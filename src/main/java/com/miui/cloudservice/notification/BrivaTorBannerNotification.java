/*
 * Builds a banner notification whose title, text and tap behaviour all come from the bundle it is
 * created with. The constructor copies six bundle entries into fields. The content getters return
 * two of them, and the content intent forwards the four click fields to BrivaTorMainActivity as
 * extras. Dismissing the banner goes through a stat delete intent keyed by the class's simple
 * name.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BrivaTorBannerNotification extends BrivaTorNotificationBase {

    private String mClickType;
    private String mClickAction;
    private String mClickContent;
    private boolean mUseSSO;

    private String mContentTitle;
    private String mContentText;

    protected BrivaTorBannerNotification(Context context, Bundle data) {
        super(context, data);
        // With a null bundle the string fields stay null and mUseSSO stays false. With a bundle,
        // any missing string becomes an empty string rather than null.
        if (data != null) {
            mClickType = data.getString("extra_click_type", "");
            mClickAction = data.getString("extra_click_action", "");
            mClickContent = data.getString("extra_click_content", "");
            mUseSSO = data.getBoolean("extra_use_sso", false);
            mContentTitle = data.getString("extra_content_title", "");
            mContentText = data.getString("extra_content_text", "");
        }
    }

    @Override
    protected String getContentTitle(Context context) {
        return mContentTitle;
    }

    @Override
    protected String getContentText(Context context) {
        return mContentText;
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        // The banner click fields are handed on to BrivaTorMainActivity, which acts on them.
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        intent.putExtra("extra_banner_click_type", mClickType);
        intent.putExtra("extra_banner_click_action", mClickAction);
        intent.putExtra("extra_banner_content", mClickContent);
        intent.putExtra("extra_banner_use_sso", mUseSSO);

        // Intents to the same activity with request code 0 match whatever their extras are, so
        // FLAG_CANCEL_CURRENT is what lets a tap carry this banner's click fields instead of an
        // earlier banner's.
        return PendingIntent.getActivity(context, 0, wrapStatIntent(intent, BrivaTorBannerNotification.class.getSimpleName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    /**
     * Cached instance: replaced whenever a new bundle is given, so a later banner shows its own
     * title, text and click fields.
     */
    static final class Creator extends BrivaTorNotificationCreator {

        private static BrivaTorBannerNotification mBrivaTorNotification = null;

        @Override
        public BrivaTorNotificationBase create(Context context, Bundle data) {
            // A null bundle reuses the cached banner. A null bundle before any banner exists
            // yields one with null title, text and click fields.
            if (mBrivaTorNotification == null || data != null) {
                mBrivaTorNotification = new BrivaTorBannerNotification(context, data);
            }
            return mBrivaTorNotification;
        }

    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return BrivaTorNotificationHelper.getStatDeleteIntent(context, BrivaTorBannerNotification.class.getSimpleName());
    }
}
