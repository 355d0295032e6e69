/*
 * A ShareAction that passes the given permission ids to the share intent as the preselected ones.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;

/**
 * The share entrance with some permissions checked at the start.
 */
public class ShareWithDefaultPermissionAction extends ShareAction {
    final int[] defaultPermissionIds;

    public ShareWithDefaultPermissionAction(Activity activity, String appId, String resId, String subResId,
            int[] permissionIds, String extraInfo, String packageName, int[] defaultPermissionIds) {
        super(activity, appId, resId, subResId, permissionIds, extraInfo, packageName);
        this.defaultPermissionIds = defaultPermissionIds;
    }

    /**
     * Replaces the base hook so ShareAction.run puts these ids in the intent; a null array still
     * means none.
     */
    @Override
    int[] defaultPermissionIds() {
        return defaultPermissionIds;
    }
}
