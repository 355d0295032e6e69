/*
 * Builds a banner notification from the extras it is created with: the title and text are shown as
 * given, and a tap opens BrivaTorMainActivity with the click type, action, content and SSO flag.
 * BannerNotificationFactory holds a notification id and makes a new instance on each create call;
 * that instance reads the extras once, in its constructor.
 */
package com.miui.cloudservice.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.ui.BrivaTorMainActivity;

public class BannerNotification extends BaseNotification {

    private String clickType;
    private String clickAction;
    private String clickContent;
    private boolean useSso;
    private String contentTitle;
    private String contentText;

    protected BannerNotification(Context context, Bundle extras, int notificationId) {
        super(context, extras, notificationId);
        // With null extras every field keeps its Java default (null strings, useSso false). With
        // extras present, each missing key falls back to an empty string or false.
        if(extras != null) {
            clickType = extras.getString("extra_click_type", "");
            clickAction = extras.getString("extra_click_action","");
            clickContent = extras.getString("extra_click_content","");
            useSso = extras.getBoolean("extra_use_sso", false);
            contentTitle = extras.getString("extra_content_title", "");
            contentText = extras.getString("extra_content_text", "");
        }
    }

    @Override
    protected PendingIntent getContentIntent(Context context) {
        Intent intent = new Intent(context, BrivaTorMainActivity.class);
        //send extra data from notification to MainActivity
        intent.putExtra("extra_banner_click_type", clickType);
        intent.putExtra("extra_banner_click_action", clickAction);
        intent.putExtra("extra_banner_content", clickContent);
        intent.putExtra("extra_banner_use_sso", useSso);
        // The notification id is used as the request code, and FLAG_CANCEL_CURRENT discards any
        // earlier pending intent under that code. A new banner with the same id therefore carries
        // its own extras rather than stale ones.
        return PendingIntent.getActivity(context, getNotificationId(),
                addEnterSource(intent, "BrivaTorBannerNotification"),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected String getContentText(Context context) {
       return contentText;
    }

    @Override
    protected String getContentTitle(Context context) {
        return contentTitle;
    }

    @Override
    protected PendingIntent getDeleteIntent(Context context) {
        return NotificationCenter.createStatDeleteIntent(context,
                "BrivaTorBannerNotification", getNotificationId());
    }

    @Override
    protected int getDefaults() {
        return 0;
    }

    /**
     * create passes the id given at construction to every notification it makes.
     */
    static final class BannerNotificationFactory extends BaseNotification.BaseNotificationFactory {
        public BannerNotificationFactory(int notifictionId) {
            super(notifictionId);
        }

        @Override
        public BaseNotification create(Context context, Bundle extras) {
            return new BannerNotification(context, extras, notificationId);
        }
    }
}
