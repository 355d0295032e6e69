/*
 * Trampoline activity for notification clicks. It reads the proxy_action extra, hands the whole
 * intent to the helper for that action, and finishes at once. A missing or unknown action does
 * nothing but finish.
 */
package com.miui.cloudservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.cta.CtaStateCheckHelper;
import com.miui.cloudservice.notification.GalleryAutoSyncFailHelper;
import com.miui.cloudservice.notification.QuotaWarningHelper;
import com.miui.cloudservice.state.userinfo.GallerySpaceFullCheckHelper;

public class NotificationProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("proxy_action");
        // A null extra skips the switch, since switching on a null String would throw
        // NullPointerException.
        if (action != null) {
            switch (action) {
                case "grant_cta":
                    CtaStateCheckHelper.handleNotificationClick(this, intent);
                    break;
                case "gallery_show_cloud_space_full":
                    GallerySpaceFullCheckHelper.handleNotificationClick(this, intent);
                    break;
                case "quota_noti_on_click":
                    QuotaWarningHelper.handleClick(this, intent);
                    break;
                case "gallery_auto_sync_fail_noti_on_click":
                    GalleryAutoSyncFailHelper.onNotificationClicked(this, intent);
            }
        }
        // Called for every action, known or not, so the activity closes after the helper returns;
        // each helper gets this activity as its context.
        finish();
    }
}
