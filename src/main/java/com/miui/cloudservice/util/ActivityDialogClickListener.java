/*
 * Dialog button handler that, on any button, asks PermissionUtils for the permissions
 * ProviderPermissions lists for the held activity, passing the stored request code.
 */
package com.miui.cloudservice.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.miui.cloudservice.sharing.ProviderPermissions;

/**
 * Dialog click listener to request permissions from an activity using {@link PermissionUtils}.
 */
final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final int requestCode;

    ActivityDialogClickListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button is ignored, and the list is read at click time, not at construction.
        String[] permissions = ProviderPermissions.getPermissions(activity);
        PermissionUtils.requestRuntimePermissions(activity, permissions, requestCode);
    }
}
