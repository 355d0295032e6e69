/*
 * Gives every sync-state notification the same fixed id, 8888, so each one posted replaces the
 * previous one in the tray.
 */
package com.miui.cloudservice.notification;

import android.content.Context;
import android.os.Bundle;

public abstract class BrivaTorSyncStateNotificationBase extends BrivaTorNotificationBase {

    protected BrivaTorSyncStateNotificationBase(Context context, Bundle extra) {
        super(context, extra);
    }

    @Override
    protected int getId() {
        return 8888;
    }
}
