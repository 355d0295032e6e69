/*
 * Opens SharingInfoActivity for one share with a user, filling the share extras from the page's
 * arguments. Its result arrives in the activity's onActivityResult under request code 2003.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;

import com.miui.cloudservice.ui.sharesdk.SharingInfoActivity;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import share.ShareIntentHelper;

/**
 * Opens the page of one share with a user; the result comes back under request code 2003.
 */
public class SharingInfoPageAction implements Runnable {
    final Activity activity;
    final String appId;
    final String resId;
    final String subResId;
    final int[] permissionIds;
    final String extraInfo;
    final boolean userIsCreator;
    final String userId;
    final String packageName;

    public SharingInfoPageAction(Activity activity, String appId, String resId, String subResId,
            int[] permissionIds, String extraInfo, boolean userIsCreator, String userId, String packageName) {
        this.activity = activity;
        this.appId = appId;
        this.resId = resId;
        this.subResId = subResId;
        this.permissionIds = permissionIds;
        this.extraInfo = extraInfo;
        this.userIsCreator = userIsCreator;
        this.userId = userId;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        // The action may run after the page's activity is gone, and then nothing is started.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SharingInfoActivity.class);
        intent.putExtra("share_sdk_version", ShareIntentHelper.getShareVersion(activity));
        intent.putExtra("share_app_id", appId);
        // Unlike InvitationInfoPageAction, the package name here comes from the caller, not from
        // the activity.
        intent.putExtra("share_package_name", packageName);
        intent.putExtra("share_resource", new ResourceId(resId, subResId));
        intent.putIntegerArrayListExtra("share_permission_id_list", ShareIntentHelper.toList(permissionIds));
        // The mode goes as its ordinal number, so the receiving page must map it back by that same
        // order.
        intent.putExtra("share_permission_choose_mode", SelectionMode.MODE_MULTIPLE.ordinal());
        // As in ShareAction, extraInfo fills both of the first two slots of the channel
        // parameters.
        intent.putExtra("share_server_extension", new ChannelParamsFiller(extraInfo, extraInfo, null));
        intent.putExtra("share_user_id", userId);
        intent.putExtra("share_user_is_creator", userIsCreator);
        // The caller's onActivityResult must tell this result from the other share pages' results
        // by request code 2003.
        activity.startActivityForResult(intent, 2003);
    }
}
