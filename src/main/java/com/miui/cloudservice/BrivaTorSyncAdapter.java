package com.miui.cloudservice;

import android.content.Context;

import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;

import miui.net.MiCloudSyncAdapterBase;

/**
 * Base of the cloud sync adapters that sync per SIM slot: the cloud sync adapter base, and
 * prepareSync gives each activated SIM's ticket (mTickets).
 */
public abstract class BrivaTorSyncAdapter extends MiCloudSyncAdapterBase {
    protected String[] mTickets = new String[2];

    public BrivaTorSyncAdapter(Context context, boolean autoInitialize, String authType) {
        super(context, autoInitialize, authType);
    }

    /** The ticket of each SIM slot that is activated, null for the others. */
    protected void prepareSync() {
        for (int i = 0; i < mTickets.length; i++) {
            mTickets[i] = ActivateStatusReceiver.getActivateStatus(i) == 3
                    ? ActivateStatusReceiver.getActivateInfo(i).getString("activate_ticket") : null;
        }
    }
}
