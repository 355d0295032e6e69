/*
 * Runs one find-device state change off the main thread as an AsyncTask and chains later changes
 * behind it. doInBackground applies the requested FindDeviceStatusOperation through
 * FindDeviceStatusManager, then maps the open state and the account's auto-sync settings to a
 * FindDeviceGuideTaskResult. OPEN and CLOSE can start asynchronous follow-ups, a SIM activation
 * prompt or a credential check, whose callbacks call startOperation with OPEN_ACTIVATED or
 * CLOSE_PASSWORD_VERIFIED. Queued operations form a singly linked list through pendingOperation,
 * and onPostExecute executes the next one whatever the result.
 */
package com.miui.cloudservice.finddevice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateServiceResponse;
import com.xiaomi.accountsdk.activate.IActivateServiceResponse;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.provider.MiuiSettings;
import miui.telephony.CloudTelephonyManager;

public class FindDeviceGuideOperation extends AsyncTask<Void, Void, FindDeviceGuideTaskResult> {

    /**
     * REFRESH matches no branch in doInBackground, so it only re-reads the open state;
     * OPEN_ACTIVATED and CLOSE_PASSWORD_VERIFIED are the second steps queued from callbacks.
     */
    public enum FindDeviceStatusOperation {
        REFRESH, OPEN, OPEN_ACTIVATED, CLOSE, CLOSE_PASSWORD_VERIFIED;
    }

    private static String TAG = "FindDeviceGuideOperation";

    private FindDeviceStatusOperation statusOperation;
    private Context mContext;
    private FindDeviceStatusManager statusManager;
    /**
     * Head of the operations waiting behind this one; each queued operation holds the next in its
     * own pendingOperation.
     */
    private FindDeviceGuideOperation pendingOperation;
    /**
     * Set by startOperation or promoted from pendingOperation in onPostExecute; new requests are
     * appended behind it rather than run alongside it.
     */
    private FindDeviceGuideOperation currentOperation;
    private boolean mDestroyed;

    public FindDeviceGuideOperation(FindDeviceStatusOperation statusOperation, Context context) {
        this.statusOperation = statusOperation;
        this.mContext = context;
        statusManager = FindDeviceStatusManager.obtain(mContext);
    }

    /**
     * Recurses to the tail of the pendingOperation chain, so operations run in the order appended.
     */
    public void appendOperation(FindDeviceGuideOperation operation) {
        if (pendingOperation == null) {
            pendingOperation = operation;
        } else {
            pendingOperation.appendOperation(operation);
        }
    }

    @Override
    protected FindDeviceGuideTaskResult doInBackground(Void... params) {
        // Stays true only if none of the returned authorities has automatic sync on; the first one
        // that does ends the scan.
        boolean isAllAuth = true;
        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        List<String> needFinds = CloudSyncUtils.getAllAuthorities(account, new String[] { "com.xiaomi.mms.providers.SmsProvider" });
        Iterator iterator = needFinds.iterator();
        while (true) {
            if (!iterator.hasNext())
                break;
            String provider = (String) iterator.next();
            if (ContentResolver.getSyncAutomatically(account, provider)) {
                Log.d(TAG, "on auth:" + provider);
                isAllAuth = false;
                break;
            }
        }

        // Stays null unless a FindDeviceStatusManagerException fills it with a failure state,
        // which also skips the open-state check below.
        FindDeviceGuideTaskResult result = null;
        try {
            if (statusOperation == FindDeviceStatusOperation.OPEN) {
                if (!hasActivatedSim()) {
                    statusManager.openSilently();
                } else {
                    // The activation prompt completes asynchronously, so the open check below can
                    // run before any OPEN_ACTIVATED is queued.
                    performActivateSims();
                }
            } else if (statusOperation == FindDeviceStatusOperation.OPEN_ACTIVATED) {
                statusManager.openSilently();
            } else if (statusOperation == FindDeviceStatusOperation.CLOSE) {
                // Only starts the credential check; the close itself happens in a later
                // CLOSE_PASSWORD_VERIFIED operation.
                verifyPassword();
            } else if (statusOperation == FindDeviceStatusOperation.CLOSE_PASSWORD_VERIFIED) {
                statusManager.close();
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException", e);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
        } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
            result = new FindDeviceGuideTaskResult();
            // errno -8 maps to FINISH_FAIL_NET; every other errno maps to FINISH_FAIL_TIMEOUT.
            if (e.errno == -8)
                result.Id = FindDeviceGuideTaskResult.ProceedState.FINISH_FAIL_NET;
            else
                result.Id = FindDeviceGuideTaskResult.ProceedState.FINISH_FAIL_TIMEOUT;
            Log.e(TAG, "FindDeviceStatusManagerException", e);
        }

        // Example: open with no auto-syncing authority gives GUIDE_MILOUD, open with one gives
        // FINISH_SUCCESS, closed gives FINISH_FAIL_TIMEOUT; an interrupt or RemoteException while
        // reading the state returns null.
        if (result == null) {
            try {
                result = new FindDeviceGuideTaskResult();
                if (statusManager.isOpen()) {
                    if (isAllAuth) {
                        result.Id = FindDeviceGuideTaskResult.ProceedState.GUIDE_MILOUD;
                    } else {
                        result.Id = FindDeviceGuideTaskResult.ProceedState.FINISH_SUCCESS;
                    }
                } else {
                    result.Id = FindDeviceGuideTaskResult.ProceedState.FINISH_FAIL_TIMEOUT;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, "InterruptedException", e);
                result = null;
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException", e);
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(FindDeviceGuideTaskResult result) {
        // Null and every ProceedState take the same path, promoting and executing the next queued
        // operation, so a failure does not stall the chain.
        if (result == null) {
            currentOperation = pendingOperation;
            if (currentOperation != null) {
                currentOperation.execute();
            }
        } else {
            switch (result.Id) {
            case GUIDE_MILOUD:
            case FINISH_FAIL_NET:
            case FINISH_FAIL_TIMEOUT:
            case FINISH_SUCCESS:
            default:
                currentOperation = pendingOperation;
                if (currentOperation != null) {
                    currentOperation.execute();
                }
            }
        }
    }

    private void performActivateSims() {
        Log.d(TAG, "performActiveteSims");

        // Binder callbacks may arrive off the main thread, so the follow-up is posted to the main
        // looper, where AsyncTask.execute is called.
        final IActivateServiceResponse.Stub response = new IActivateServiceResponse.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                int promptResult = result.getInt("prompt_activate_result");
                // Only prompt results 2 and 0 queue OPEN_ACTIVATED; other values and onError queue
                // nothing.
                if (promptResult == 2 || promptResult == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (!mDestroyed) {
                                startOperation(FindDeviceStatusOperation.OPEN_ACTIVATED);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) throws RemoteException {
                // do nothing
            }
        };
        ActivateManager.promptActivate(mContext, -1, 8, 0, TAG, new ActivateServiceResponse(response));
    }

    /**
     * The cast below requires this operation to have been built with an Activity context when the
     * operation is CLOSE.
     */
    private void verifyPassword() {
        AccountManager accountManager = AccountManager.get(mContext);
        Bundle bundle = new Bundle();
        bundle.putBoolean("verify_only", true);
        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        if (account == null) {
            Log.d(TAG, "account == null. Will not verify the password. Do nothing. ");
        } else {
            // With a null handler, AccountManager delivers the callback on the main thread, so
            // startOperation can call execute.
            accountManager.confirmCredentials(account, bundle, (Activity) mContext, new AccountManagerCallback<Bundle>() {

                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle result = future.getResult();
                        // Only a true KEY_BOOLEAN_RESULT queues the close; cancellation or
                        // authenticator and IO errors are logged and nothing is closed.
                        if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) && !mDestroyed) {
                            startOperation(FindDeviceStatusOperation.CLOSE_PASSWORD_VERIFIED);
                        }
                    } catch (OperationCanceledException e) {
                        Log.e(TAG, "OperationCanceledException", e);
                    } catch (AuthenticatorException e) {
                        Log.e(TAG, "AuthenticatorException", e);
                    } catch (IOException e) {
                        Log.e(TAG, "IOException", e);
                    }
                }
            }, null);
        }
    }

    /**
     * Returns true at the first slot with a card inserted and activate_status 1, which is also the
     * default when the key is absent. A slot holding an enabled virtual SIM of type 1 is skipped.
     * blockingGetActivateInfo blocks, and this is called only from doInBackground.
     */
    private boolean hasActivatedSim() {
        boolean result = false;
        ActivateManager activateManager = ActivateManager.get(mContext);
        for (int slotId = 0; slotId < CloudTelephonyManager.getMultiSimCount(); slotId++) {
            if (MiuiSettings.VirtualSim.isVirtualSimEnabled(mContext) && (MiuiSettings.VirtualSim.getVirtualSimType(mContext) == 1) && (MiuiSettings.VirtualSim.getVirtualSimSlotId(mContext) == slotId)) {
                continue;
            }
            Bundle bundle = activateManager.blockingGetActivateInfo(slotId);
            if (bundle.getBoolean("sim_inserted", false)
                    && bundle.getInt("activate_status", 1) == 1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Used by FindDeviceGuideService; when the manager call fails it returns true, so callers
     * treat an unknown state as open.
     */
    boolean isDeviceOpen() {

        boolean open = true;
        try {
            open = statusManager.isOpen();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException", e);
        }
        return open;
    }

    /**
     * Executes the new operation at once when nothing is current, otherwise appends it so it waits
     * for onPostExecute.
     */
    private void startOperation(FindDeviceStatusOperation statusOperation) {
        FindDeviceGuideOperation operation = new FindDeviceGuideOperation(statusOperation, mContext);
        if (currentOperation == null) {
            currentOperation = operation;
            currentOperation.execute();
        } else {
            currentOperation.appendOperation(operation);
        }
    }

}
