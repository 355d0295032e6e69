package com.miui.cloudservice.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog click listener to launch the activity's application details settings using
 * {@link PermissionUtils}.
 */
final class ActivityDismissClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ActivityDismissClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PermissionUtils.openAppDetailsSettings(activity);
    }
}
