/*
 * Builds the share intent through ShareIntentHelper for a resource made from resId and subResId
 * and starts it for result 2001. Subclasses can preselect permissions by overriding
 * defaultPermissionIds.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;

import app.mode.SelectionMode;
import app.resource.ChannelParamsFiller;
import app.resource.ResourceId;

import share.ShareIntentHelper;

/**
 * Opens the share entrance for a page's resource; the result comes back under request code 2001.
 */
public class ShareAction implements Runnable {
    final Activity activity;
    final String appId;
    final String resId;
    final String subResId;
    final int[] permissionIds;
    final String extraInfo;
    final String packageName;

    public ShareAction(Activity activity, String appId, String resId, String subResId,
            int[] permissionIds, String extraInfo, String packageName) {
        this.activity = activity;
        this.appId = appId;
        this.resId = resId;
        this.subResId = subResId;
        this.permissionIds = permissionIds;
        this.extraInfo = extraInfo;
        this.packageName = packageName;
    }

    /**
     * This is a hook for subclasses; null here means no permissions are preselected.
     */
    int[] defaultPermissionIds() {
        return null;
    }

    @Override
    public void run() {
        if (activity == null) {
            return;
        }
        int[] defaults = defaultPermissionIds();
        // extraInfo fills both of the first two slots of the channel parameters. When there are no
        // defaults, null is passed instead of an empty list.
        activity.startActivityForResult(ShareIntentHelper.createShareIntent(activity, appId, packageName,
                new ResourceId(resId, subResId), ShareIntentHelper.toList(permissionIds),
                SelectionMode.MODE_MULTIPLE, new ChannelParamsFiller(extraInfo, extraInfo, null),
                defaults == null ? null : ShareIntentHelper.toList(defaults)), 2001);
    }
}
