/*
 * Checkbox preference that reads and changes the find device state. Each request becomes a
 * FindDeviceStatusTask, which executeOperation starts at once or appends behind the running task,
 * so operations run one at a time in request order. Each task disables the preference and re-reads
 * the state when done. Opening may first prompt SIM activation, and closing first confirms the
 * account password; both answer later by queuing a second-stage operation. onDestroy cancels the
 * running task and stops those callbacks from queuing more.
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
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.content.res.IconCustomizer;
import miui.os.Build;
import miui.telephony.CloudTelephonyManager;

public class PreferenceFindDevice extends CheckBoxPreference {
    /**
     * Set by onDestroy; the activation and password callbacks check it before queuing their
     * second-stage operation.
     */
    private boolean mDestroyed;

    private enum FindDeviceStatusOperation {
        /**
         * OPEN_ACTIVATED and CLOSE_PASSWORD_VERIFIED are queued only from those callbacks and
         * change the state without another prompt.
         */
        REFRESH, OPEN, OPEN_ACTIVATED, CLOSE, CLOSE_PASSWORD_VERIFIED
    }

    private class FindDeviceStatusTask extends AsyncTask<Context, Void, Boolean> {
        private FindDeviceStatusOperation operation;
        /**
         * Next task in the chain; append walks to the tail, so tasks run in the order they were
         * added.
         */
        private FindDeviceStatusTask nextTask;

        public FindDeviceStatusTask(FindDeviceStatusOperation operation) {
            this.operation = operation;
        }

        public void append(FindDeviceStatusTask followingTask) {
            if (nextTask == null) {
                nextTask = followingTask;
            } else {
                nextTask.append(followingTask);
            }
        }

        @Override
        protected void onPreExecute() {
            // The preference stays disabled until onPostExecute reads a state, and a failed read
            // leaves it disabled.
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
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(params[0]);
            try {
                // Errors from the operation are logged and the state is still read, so after a
                // failure the checkbox shows the actual state.
                try {
                    if (operation == FindDeviceStatusOperation.OPEN) {
                        // When no inserted SIM reports activated status, the state is opened
                        // directly; otherwise the activation prompt runs and the open happens
                        // later as OPEN_ACTIVATED.
                        if (!isAnySimActivated()) {
                            manager.open();
                        } else {
                            activateAndOpen();
                        }
                    } else if (operation == FindDeviceStatusOperation.OPEN_ACTIVATED) {
                        manager.open();
                    } else if (operation == FindDeviceStatusOperation.CLOSE) {
                        // Only starts the password confirmation; the close happens later as
                        // CLOSE_PASSWORD_VERIFIED, so the state read below is still the current
                        // one.
                        confirmAndClose();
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
                } catch (RemoteException e) {
                    XLogger.loge(e);
                }
                // Null tells onPostExecute that the state could not be read.
                return null;
            } finally {
                // The manager is released on every path, including a null return.
                manager.release();
            }
        }

        @Override
        protected void onPostExecute(Boolean isOpen) {
            try {
                if (isOpen == null) {
                    setSummary(R.string.find_device_reading_status_failure);
                    // The return still runs the finally block, so the chain moves on after a
                    // failed read.
                    return;
                }
                setEnabled(true);
                setChecked(isOpen);
                if (isOpen) {
                    if (Build.IS_INTERNATIONAL_BUILD) {
                        setSummary(R.string.find_device_service_summary_international);
                    } else {
                        setSummary(R.string.find_device_service_summary);
                    }
                } else {
                    setSummary(null);
                }
            } finally {
                // Moving the head forward here means that once the chain is empty, findDeviceTask
                // is null and the next executeOperation starts its task directly; the next task
                // gets the application context.
                findDeviceTask = nextTask;
                if (nextTask != null) {
                    nextTask.executeOnExecutor(THREAD_POOL_EXECUTOR, getContext().getApplicationContext());
                }
            }
        }

        private void activateAndOpen() {
            IActivateServiceResponse response = new IActivateServiceResponse.Stub() {
                @Override
                public void onResult(Bundle result) throws RemoteException {
                    // Only results 2 and 0 lead to opening; any other value, and onError, leave
                    // the state as already read.
                    int activateStatus = result.getInt("prompt_activate_result");
                    if (activateStatus == 2 || activateStatus == 0) {
                        // Posted to the main looper, so executeOperation, which reads and starts
                        // the chain, runs on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!mDestroyed) {
                                    executeOperation(FindDeviceStatusOperation.OPEN_ACTIVATED);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) throws RemoteException {
                }
            };
            ActivateManager.promptActivate(getContext(), -1, 8, 0, "FindDevicePreference",
                    new ActivateServiceResponse(response));
        }

        private void confirmAndClose() {
            AccountManager accountManager = AccountManager.get(getContext());
            Bundle params = new Bundle();
            // The callback reads the outcome from KEY_BOOLEAN_RESULT.
            params.putBoolean("verify_only", true);
            Account account = ExtraAccountManager.getXiaomiAccount(getContext());
            // With no account, nothing is confirmed and find device stays as it is.
            if (account == null) {
                XLogger.log("account == null. Will not verify the password. Do nothing. ");
                return;
            }
            AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        Bundle bundle = future.getResult();
                        boolean passwordVerified = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                        // A false result, a cancel or an error caught below leaves find device as
                        // it is.
                        if (passwordVerified && !mDestroyed) {
                            executeOperation(
                                    FindDeviceStatusOperation.CLOSE_PASSWORD_VERIFIED);
                        }
                    } catch (OperationCanceledException e) {
                    } catch (AuthenticatorException e) {
                    } catch (IOException e) {
                    }
                }
            };
            // The cast needs the preference to be built with an Activity context, and a null
            // handler makes AccountManager run the callback on the main thread.
            accountManager.confirmCredentials(account, params, (Activity) getContext(), callback, null);
        }

        private boolean isAnySimActivated() {
            ActivateManager activateManager = ActivateManager.get(getContext());
            boolean activated = false;
            for (int i = 0; i < CloudTelephonyManager.getMultiSimCount(); i++) {
                // A blocking call for each SIM slot; it runs on the task's background thread.
                Bundle activateInfo = activateManager.blockingGetActivateInfo(i);
                if (activateInfo.getBoolean("sim_inserted", false)) {
                    // An inserted SIM whose info lacks activate_status counts as activated,
                    // because the default is 1.
                    if (activateInfo.getInt("activate_status", 1) == 1) {
                        activated = true;
                        break;
                    }
                }
            }
            return activated;
        }
    }

    private FindDeviceStatusTask findDeviceTask;

    /**
     * Must be called on the main thread, as executeOnExecutor requires. A click during a REFRESH
     * appends OPEN, which starts when REFRESH finishes.
     */
    private void executeOperation(FindDeviceStatusOperation operation) {
        FindDeviceStatusTask task = new FindDeviceStatusTask(operation);
        if (findDeviceTask == null) {
            findDeviceTask = task;
            findDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext().getApplicationContext());
        } else {
            findDeviceTask.append(task);
        }
    }

    public PreferenceFindDevice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreferenceFindDevice(Activity context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Disabled until the first task reports a state.
        setEnabled(false);

        setKey("pref_find_device");
        setTitle(R.string.find_device_service_title);
        // Not persistent: the checked state comes from the device's find device status, not from
        // saved preferences.
        setPersistent(false);
        setIcon(IconCustomizer.getCustomizedIcon(getContext(), "com.xiaomi.xmsf.FindDevice.png"));
    }

    public void onDestroy() {
        // A cancelled task does not run onPostExecute, so the chain is not advanced and
        // findDeviceTask stays set; later executeOperation calls only append.
        if (findDeviceTask != null) {
            findDeviceTask.cancel(true);
        }
        mDestroyed = true;
    }

    @Override
    protected void onClick() {
        isChecked();
        // super.onClick toggles the checkbox, so isChecked now gives the state the user asked for.
        super.onClick();
        executeOperation(isChecked() ? FindDeviceStatusOperation.OPEN : FindDeviceStatusOperation.CLOSE);
    }

    public void updateStates() {
        // Queues a status read behind any running operation.
        executeOperation(FindDeviceStatusOperation.REFRESH);
    }

    /**
     * Returns 0 when find device was last known to be open, otherwise 1.
     */
    public int getState() {
        return FindDeviceStatusManagerProvider.isLastStatusOpen(getContext()) ? 0 : 1;
    }
}
