/*
 * A checkbox preference that shows and changes the find-device state: it starts disabled, and each
 * click or updateStates call queues an operation on a chain of background tasks so that only one
 * runs at a time. Each task may open or close find-device through FindDeviceStatusManager, then
 * reads whether it is open, and on the main thread sets the checkbox and summary before starting
 * the next queued task. An open request first checks the SIM slots and may prompt activation
 * instead, and a close request first asks the account to confirm its password; their callbacks
 * queue the actual open or close as a new operation. onDestroy cancels the running task and stops
 * those callbacks from queueing more.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.miui.cloudservice.R;
import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateServiceResponse;
import com.xiaomi.accountsdk.activate.IActivateServiceResponse;

import java.io.IOException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.os.Build;
import miui.telephony.CloudTelephonyManager;

public class FindDevicePreference extends CheckBoxPreference {

    /**
     * Set by onDestroy and checked by the activation and password callbacks before they queue a
     * follow-up operation.
     */
    private boolean mDestroyed;

    /**
     * Head of the task chain that is currently running, or null when idle; onPostExecute moves it
     * to the next task in the chain.
     */
    private StatusTask pendingTask;

    public FindDevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FindDevicePreference(Activity context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stays disabled until a task finishes with a readable status.
     */
    private void init() {
        setEnabled(false);
    }

    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        mDestroyed = true;
    }

    @Override
    protected void onClick() {
        boolean checked = isChecked();
        // The superclass toggles the checked state, so isChecked below reads the state the user
        // asked for.
        super.onClick();
        FindDeviceStatusOperation operation;
        if (isChecked()) {
            operation = FindDeviceStatusOperation.OPEN;
        } else {
            operation = FindDeviceStatusOperation.CLOSE;
        }
        startOperation(operation);
    }

    public void updateStates() {
        startOperation(FindDeviceStatusOperation.REFRESH);
    }

    /**
     * Starts the task at once if nothing runs, otherwise appends it to the chain; for example, a
     * click during a refresh gives the chain REFRESH then OPEN.
     */
    private void startOperation(FindDeviceStatusOperation operation) {
        StatusTask newTask = new StatusTask(operation);
        if (pendingTask == null) {
            pendingTask = newTask;
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext().getApplicationContext());
        } else {
            pendingTask.appendTask(newTask);
        }
    }

    /**
     * OPEN and CLOSE come from clicks, while OPEN_ACTIVATED and CLOSE_PASSWORD_VERIFIED are queued
     * by the activation and password callbacks and skip those checks.
     */
    private enum FindDeviceStatusOperation {
        REFRESH,
        OPEN,
        OPEN_ACTIVATED,
        CLOSE,
        CLOSE_PASSWORD_VERIFIED
    }

    private class StatusTask extends AsyncTask<Context, Void, Boolean> {
        private FindDeviceStatusOperation operation;
        private StatusTask nextTask;

        public StatusTask(FindDeviceStatusOperation operation) {
            this.operation = operation;
        }

        /**
         * Walks recursively to the tail, so queued tasks run in the order they were added.
         */
        public void appendTask(StatusTask nextTask) {
            if (this.nextTask == null) {
                this.nextTask = nextTask;
            } else {
                this.nextTask.appendTask(nextTask);
            }
        }

        @Override
        protected void onPreExecute() {
            // Disabling the preference blocks further clicks while the task runs.
            setEnabled(false);
            if (operation == FindDeviceStatusOperation.REFRESH) {
                setSummary(R.string.find_device_reading_status);
            } else if (operation == FindDeviceStatusOperation.OPEN
                    || operation == FindDeviceStatusOperation.OPEN_ACTIVATED) {
                setSummary(R.string.find_device_enabling);
            } else if (operation == FindDeviceStatusOperation.CLOSE
                    || operation == FindDeviceStatusOperation.CLOSE_PASSWORD_VERIFIED) {
                setSummary(R.string.find_device_disabling);
            }
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // The manager is released in the finally block whatever the outcome.
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(params[0]);
            try {
                // Errors from the operation are only logged; the state is still read below, so the
                // checkbox shows the actual state. OPEN with a prompt and CLOSE only start a
                // dialog, so their read returns the unchanged state.
                try {
                    if (operation == FindDeviceStatusOperation.OPEN) {
                        if (!hasActivatedSimCard()) {
                            manager.open();
                        } else {
                            promptActivation();
                        }
                    } else if (operation == FindDeviceStatusOperation.OPEN_ACTIVATED) {
                        manager.open();
                    } else if (operation == FindDeviceStatusOperation.CLOSE) {
                        verifyPassword();
                    } else if (operation == FindDeviceStatusOperation.CLOSE_PASSWORD_VERIFIED) {
                        manager.close();
                    }
                } catch (InterruptedException e) {
                    XLogger.loge(e);
                } catch (RemoteException e) {
                    XLogger.loge(e);
                } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                    XLogger.loge(e);
                }
                try {
                    return manager.isOpen();
                } catch (InterruptedException e) {
                    XLogger.loge(e);
                    // Null tells onPostExecute that the status could not be read.
                    return null;
                } catch (RemoteException e) {
                    XLogger.loge(e);
                    return null;
                }
            } finally {
                manager.release();
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {
            try {
                // On a failed read the preference stays disabled and only the summary changes.
                if (status == null) {
                    setSummary(R.string.find_device_reading_status_failure);
                } else {
                    setEnabled(true);
                    setChecked(status);
                    if (status) {
                        if (Build.IS_INTERNATIONAL_BUILD) {
                            setSummary(R.string.find_device_status_ok_international);
                        } else {
                            setSummary(R.string.find_device_status_ok);
                        }
                    } else {
                        setSummary(null);
                    }
                }
            } finally {
                // Runs in finally so the chain advances even if updating the view throws. A
                // cancelled task does not reach onPostExecute, so cancelling in onDestroy also
                // drops every queued task.
                pendingTask = nextTask;
                if (nextTask != null) {
                    nextTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext().getApplicationContext());
                }
            }
        }

        private void promptActivation() {
            IActivateServiceResponse.Stub stub = new IActivateServiceResponse.Stub() {
                @Override
                public void onResult(Bundle result) throws RemoteException {
                    // Only results 0 and 2 queue the open; any other result, or an error, leaves
                    // the state from the earlier read.
                    int promptResult = result.getInt("prompt_activate_result");
                    if (promptResult == 2 || promptResult == 0) {
                        // onResult may arrive off the main thread, so the follow-up is posted to
                        // the main looper, where pendingTask is handled.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mDestroyed) {
                                    startOperation(FindDeviceStatusOperation.OPEN_ACTIVATED);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) throws RemoteException {
                    // do nothing on error
                }
            };
            ActivateManager.promptActivate(getContext(), -1, 8, 0, "FindDevicePreference", new ActivateServiceResponse(stub));
        }

        private void verifyPassword() {
            AccountManager accountManager = AccountManager.get(getContext());
            Bundle options = new Bundle();
            // Asks the account to check the password only.
            options.putBoolean("verify_only", true);
            Account account = ExtraAccountManager.getXiaomiAccount(getContext());
            if (account == null) {
                XLogger.log("account == null. Will not verify the password. Do nothing. ");
            } else {
                // The preference's context must be an Activity here, or the cast throws.
                accountManager.confirmCredentials(account, options, (Activity) getContext(),
                        new AccountManagerCallback<Bundle>() {
                            @Override
                            public void run(AccountManagerFuture<Bundle> future) {
                                try {
                                    // Only a true result queues the close; cancellation and errors
                                    // are swallowed, leaving the checkbox as last read.
                                    if (future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
                                        if (!mDestroyed) {
                                            startOperation(FindDeviceStatusOperation.CLOSE_PASSWORD_VERIFIED);
                                        }
                                    }
                                } catch (OperationCanceledException e) {
                                } catch (AuthenticatorException e) {
                                } catch (IOException e) {
                                }
                            }
                        }, null);
            }
        }

        /**
         * Returns true at the first slot with an inserted SIM whose activate_status is 1, which is
         * also the default when the key is missing; for example, an empty slot 0 and a SIM in slot
         * 1 with no status gives true. It blocks, so it is only called from doInBackground.
         */
        private boolean hasActivatedSimCard() {
            boolean hasActivated = false;
            ActivateManager activateManager = ActivateManager.get(getContext());
            for (int slotId = 0; slotId < CloudTelephonyManager.getMultiSimCount(); slotId++) {
                Bundle activateInfo = activateManager.blockingGetActivateInfo(slotId);
                if (activateInfo.getBoolean("sim_inserted", false)) {
                    int activateStatus = activateInfo.getInt("activate_status", 1);
                    if (activateStatus == 1) {
                        hasActivated = true;
                        break;
                    }
                }
            }
            return hasActivated;
        }
    }
}
