/*
 * Sync adapter registered for the "brivator" token type; each sync builds a WifiSyncManager from
 * the inherited context, account, token and sync result and runs its sync, letting server errors
 * propagate.
 */
package com.miui.cloudservice.wifi;

import android.content.Context;
import android.os.Bundle;

import miui.net.MiCloudSyncAdapterBase;
import miui.net.exception.MiCloudServerException;

public class WifiSyncAdapter extends MiCloudSyncAdapterBase {

    public WifiSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize, "brivator");
        mContext = context;
    }

    @Override
    public void onPerformBrivaTorSync(Bundle extras) throws MiCloudServerException {
        WifiSyncManager syncManager = new WifiSyncManager(mContext, mAccount, mExtToken, mSyncResult);
        syncManager.sync();
    }

}
