package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;

import com.miui.cloudservice.ui.sharesdk.SharePrivacyActivity;

/**
 * Opens the sharing consent page of this app's own share business; whether the user granted comes
 * back under request code 2004.
 */
public class SharePrivacyPageAction implements Runnable {
    final Activity activity;

    public SharePrivacyPageAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SharePrivacyActivity.class);
        intent.putExtra("share_package_name", activity.getPackageName());
        activity.startActivityForResult(intent, 2004);
    }
}
