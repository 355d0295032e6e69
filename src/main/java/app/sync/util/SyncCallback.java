package app.sync.util;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.util.AuthorizeSimIdHelper;
import com.miui.cloudservice.util.ConfusionAuthHelper;

import java.io.IOException;

/**
 * Result of confirming the account's credentials for the confusion check: once confirmed, the
 * syncs that were on before are reopened and the account is marked authorized.
 */
public class SyncCallback implements AccountManagerCallback<Bundle> {
    private final Activity activity;

    protected SyncCallback() {
        this(null);
    }

    public SyncCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            if (future.getResult().getBoolean("booleanResult")) {
                AuthorizeSimIdHelper.reopenPreviouslyOpenedAuthorities(activity);
                ConfusionAuthHelper.setConfusionAuthorized(activity, true);
            }
        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
            Log.w("SyncCallback", "confirm credentials failed", e);
        }
    }
}
