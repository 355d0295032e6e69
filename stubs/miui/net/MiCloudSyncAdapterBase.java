// Stand-in for the maker's sync adapter base miui.net.MiCloudSyncAdapterBase: runs a cloud sync as the
// com.xiaomi account with its service token from AccountManager (mExtToken), the activated SIM's
// phone number and ticket (mNumber, mTicket) and the sync result (mSyncResult); a server error
// status is counted in the sync result, and a rejected token is dropped so the next sync gets a
// new one.
package miui.net;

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

public abstract class MiCloudSyncAdapterBase extends AbstractThreadedSyncAdapter {
    protected Context mContext;
    protected final String mAuthType;
    protected Account mAccount;
    protected String mAuthority;
    protected ExtendedAuthToken mExtToken;
    protected SyncResult mSyncResult;
    protected String mNumber;
    protected String mTicket;
    protected final android.content.ContentResolver mResolver;

    public MiCloudSyncAdapterBase(Context context, boolean autoInitialize, String authType) {
        super(context, autoInitialize);
        mContext = context;
        mAuthType = authType;
        mResolver = context.getContentResolver();
    }

    protected abstract void onPerformBrivaTorSync(Bundle extras) throws CloudServerException;

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        mAccount = account;
        mAuthority = authority;
        mSyncResult = syncResult;
        AccountManager am = AccountManager.get(getContext());
        String plain;
        try {
            plain = am.blockingGetAuthToken(account, mAuthType, true);
        } catch (Exception e) {
            Log.e("MiCloudSyncAdapterBase", "no auth token", e);
            syncResult.stats.numIoExceptions++;
            return;
        }
        mExtToken = ExtendedAuthToken.parse(plain);
        if (mExtToken == null) {
            syncResult.stats.numAuthExceptions++;
            return;
        }
        try {
            onPerformBrivaTorSync(extras);
        } catch (CloudServerException e) {
            Log.e("MiCloudSyncAdapterBase", "sync of " + authority + " failed", e);
            if (e.statusCode == 401 || e.statusCode == 403) {
                am.invalidateAuthToken(account.type, plain);
                syncResult.stats.numAuthExceptions++;
            } else {
                syncResult.stats.numIoExceptions++;
            }
        }
    }

    /** The phone number and ticket of the first activated SIM; false when no SIM is activated. */
    protected boolean getPhoneInfo() {
        for (int i = 0; i < 2; i++) {
            Bundle info = ActivateStatusReceiver.getActivateInfo(i);
            if (ActivateStatusReceiver.getActivateStatus(i) == 3 && info.getString("activate_phone") != null) {
                mNumber = info.getString("activate_phone");
                mTicket = info.getString("activate_ticket");
                return true;
            }
        }
        return false;
    }
}
