package com.miui.cloudservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.micloudsdk.exception.CloudServerException;

/**
 * Base of the cloud sync adapters that sync per SIM slot: runs onPerformBrivaTorSync as the
 * com.xiaomi account with its service token (mExtToken); prepareSync gives each activated SIM's
 * ticket (mTickets). A server error status is counted in the sync result, and a rejected token is
 * dropped so the next sync gets a new one.
 */
public abstract class BrivaTorSyncAdapter extends AbstractThreadedSyncAdapter {
    protected final Context mContext;
    private final String mAuthType;
    protected Account mAccount;
    protected ExtendedAuthToken mExtToken;
    protected SyncResult mSyncResult;
    protected String[] mTickets = new String[2];

    public BrivaTorSyncAdapter(Context context, boolean autoInitialize, String authType) {
        super(context, autoInitialize);
        mContext = context;
        mAuthType = authType;
    }

    protected abstract void onPerformBrivaTorSync(Bundle extras) throws CloudServerException;

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        mAccount = account;
        mSyncResult = syncResult;
        AccountManager am = AccountManager.get(mContext);
        String plain = null;
        try {
            plain = am.blockingGetAuthToken(account, mAuthType, true);
        } catch (Exception e) {
            Log.e("BrivaTorSyncAdapter", "no auth token", e);
        }
        mExtToken = ExtendedAuthToken.parse(plain);
        if (mExtToken == null) {
            syncResult.stats.numAuthExceptions++;
            return;
        }
        try {
            onPerformBrivaTorSync(extras);
        } catch (CloudServerException e) {
            Log.e("BrivaTorSyncAdapter", "sync of " + authority + " failed", e);
            if (e.statusCode == 401 || e.statusCode == 403) {
                am.invalidateAuthToken(account.type, plain);
                syncResult.stats.numAuthExceptions++;
            } else {
                syncResult.stats.numIoExceptions++;
            }
        }
    }

    /** The ticket of each SIM slot that is activated, null for the others. */
    protected void prepareSync() {
        for (int i = 0; i < mTickets.length; i++) {
            mTickets[i] = ActivateStatusReceiver.getActivateStatus(i) == 3
                    ? ActivateStatusReceiver.getActivateInfo(i).getString("activate_ticket") : null;
        }
    }
}
