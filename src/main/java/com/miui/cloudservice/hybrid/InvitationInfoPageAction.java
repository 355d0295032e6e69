/*
 * Opens InvitationInfoActivity for one invitation, filling the share extras from this activity's
 * own package. Its result arrives in the activity's onActivityResult under request code 2002.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;

import com.miui.cloudservice.ui.sharesdk.InvitationInfoActivity;

import app.mode.SelectionMode;
import app.resource.ResourceId;

import share.ShareIntentHelper;

/**
 * Opens the page of one sent invitation, for this app's own share business; the result comes back
 * under request code 2002.
 */
public class InvitationInfoPageAction implements Runnable {
    final Activity activity;
    final String appId;
    final String resId;
    final String invitationId;
    final int[] permissionIds;
    final String subResId;

    public InvitationInfoPageAction(Activity activity, String appId, String resId, String invitationId,
            int[] permissionIds, String subResId) {
        this.activity = activity;
        this.appId = appId;
        this.resId = resId;
        this.invitationId = invitationId;
        this.permissionIds = permissionIds;
        this.subResId = subResId;
    }

    @Override
    public void run() {
        // The action may run after the page's activity is gone, and then nothing is started.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, InvitationInfoActivity.class);
        intent.putExtra("share_sdk_version", ShareIntentHelper.getShareVersion(activity));
        intent.putExtra("share_app_id", appId);
        // Unlike SharingInfoPageAction, the package name always comes from the calling activity,
        // never from the page.
        intent.putExtra("share_package_name", activity.getPackageName());
        intent.putExtra("share_resource", new ResourceId(resId, subResId));
        // The int array is turned into the Integer list that putIntegerArrayListExtra needs.
        intent.putIntegerArrayListExtra("share_permission_id_list", ShareIntentHelper.toList(permissionIds));
        // The mode goes as its ordinal number, so the receiving page must map it back by that same
        // order.
        intent.putExtra("share_permission_choose_mode", SelectionMode.MODE_MULTIPLE.ordinal());
        intent.putExtra("share_invitation_id", invitationId);
        activity.startActivityForResult(intent, 2002);
    }
}
