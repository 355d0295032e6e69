package com.miui.cloudservice.util;

import android.content.Context;

/**
 * Whether this user may run cloud sync: a secondary user signed in with the owner's account may
 * not (the owner syncs that account).
 */
public class SyncPermissions {
    public static boolean isSyncAllowed(Context context) {
        return !MultiuserUtils.isCurrentAccountSameWithOwnerUser(context);
    }
}
