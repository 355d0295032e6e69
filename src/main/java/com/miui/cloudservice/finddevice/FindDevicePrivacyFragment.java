/*
 * Runs the Find Device privacy screen, where the user can revoke the Find Device agreement.
 * Revoking has several steps: confirm the Xiaomi account credentials, close Find Device in a
 * background task, then show a privacy dialog with a countdown. A separate withdraw task withdraws
 * the service and records the revocation, after which the host activity finishes with RESULT_OK.
 * Each task calls back through a weak reference, and onDestroy cancels it so no callback reaches a
 * destroyed screen. The waitingResult flag survives recreation so the revoke preference stays
 * disabled while the credential screen is open.
 */
package com.miui.cloudservice.finddevice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.UiUtils;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.privacy.PrivacyApi;
import com.miui.cloudservice.privacy.PrivacyPolicyStore;
import com.miui.cloudservice.ui.GDPRLicenseActivity;
import com.miui.cloudservice.ui.LicenseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import app.telephony.DeviceIdProvider;
import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.telephony.exception.IllegalDeviceException;

import miuix.appcompat.app.ProgressDialog;
import miuix.preference.TextPreference;

import sdk.finddevice.client.core.FindDeviceClient;
import sdk.network.NetworkMonitor;

public class FindDevicePrivacyFragment extends StatPreferenceFragment {
    /**
     * Calls close() on a FindDeviceStatusManager off the main thread and returns true only if it
     * succeeds; a failure is stored in mError for onCloseResult.
     */
    private static class CloseFindDeviceTask extends AsyncTask<Void, Void, Boolean> {
        private Exception mError;
        private final Context mAppContext;
        private final WeakReference<FindDevicePrivacyFragment> mFragmentRef;

        /**
         * Holds only the application context and a weak reference to the fragment, so a running
         * task keeps no screen alive.
         */
        public CloseFindDeviceTask(Context context, FindDevicePrivacyFragment fragment) {
            mAppContext = context.getApplicationContext();
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(mAppContext);
            try {
                manager.close();
                return true;
            } catch (RemoteException e) {
                mError = e;
            } catch (InterruptedException e) {
                // Unlike the other failures, an interrupt is rethrown unchecked instead of being
                // stored as mError.
                throw new RuntimeException(e);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                mError = e;
            } finally {
                // The manager is released on every path, including the rethrow above.
                manager.release();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // AsyncTask skips onPostExecute for a cancelled task, and the weak reference may
            // already be cleared; in either case no result is delivered.
            FindDevicePrivacyFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onCloseResult(result, mError);
            }
        }
    }

    /**
     * Withdraws Find Device through FindDeviceClient, clears the stored consent flag and uploads a
     * revoke record, all off the main thread.
     */
    private static class WithdrawFindDeviceTask extends AsyncTask<Void, Void, Boolean> {
        private Exception mError;
        private final Context mAppContext;
        private final WeakReference<FindDevicePrivacyFragment> mFragmentRef;

        public WithdrawFindDeviceTask(Context context, FindDevicePrivacyFragment fragment) {
            mAppContext = context.getApplicationContext();
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A withdraw failure returns false at once, so the consent flag is not cleared and no
            // revoke record is uploaded.
            FindDeviceClient manager = FindDeviceClient.get(mAppContext);
            try {
                manager.withdraw();
            } catch (RemoteException e) {
                mError = e;
                return false;
            } catch (InterruptedException e) {
                mError = e;
                return false;
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                mError = e;
                return false;
            }

            PermissionUtils.setPermissionFlag(mAppContext, "key_user_agree_finddevice_compliance_permission", false);

            // Failures here are only logged: once the withdraw has succeeded, the task reports
            // success even if the device id or the revoke-record upload fails.
            try {
                String deviceId = DeviceIdProvider.getDeviceId(mAppContext);
                PrivacyApi.uploadRevokeRecord(mAppContext, "xiaomicloud", deviceId,
                        PrivacyPolicyStore.PolicyType.FIND_DEVICE.domain, "1.0.0");
            } catch (IllegalDeviceException e) {
                XLogger.loge("stat failed. ", e);
            } catch (PrivacyApi.PrivacyApiException e) {
                XLogger.loge("stat failed. ", e);
            } catch (PrivacyApi.TooFrequentException e) {
                XLogger.loge("stat failed. ", e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FindDevicePrivacyFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                fragment.onWithdrawResult(result, mError);
            }
        }
    }

    /**
     * Handles the confirmCredentials result: it launches the returned intent with this callback's
     * request code, or re-enables the revoke preference if there is none.
     */
    private class ConfirmCredentialsCallback implements AccountManagerCallback<Bundle> {
        private final int requestCode;

        public ConfirmCredentialsCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // onDestroy sets credentialsFuture to null after cancelling it, so a late callback
            // does nothing.
            if (FindDevicePrivacyFragment.this.credentialsFuture == null) {
                return;
            }
            // Cleared first so the result is handled only once.
            FindDevicePrivacyFragment.this.credentialsFuture = null;
            Intent intent = null;
            try {
                // No activity is passed to confirmCredentials, so the authenticator returns the
                // screen to show as an Intent under the "intent" key instead of launching it.
                intent = (Intent) future.getResult().get("intent");
            } catch (OperationCanceledException e) {
                XLogger.log(e);
            } catch (IOException e) {
                XLogger.log(e);
            } catch (AuthenticatorException e) {
                XLogger.log(e);
            }

            // Setting waitingResult before the launch keeps the revoke preference disabled if the
            // fragment is recreated before onActivityResult.
            if (intent != null) {
                FindDevicePrivacyFragment.this.waitingResult = true;
                FindDevicePrivacyFragment.this.startActivityForResult(intent, requestCode);
            } else {
                // Covers a cancelled or failed request and a result with no intent, so the user
                // can try again.
                FindDevicePrivacyFragment.this.setRevokeEnabled(true);
            }
        }
    }
    private CloseFindDeviceTask closeTask;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a credential request is pending.
     */
    private AccountManagerFuture<Bundle> credentialsFuture;
    private WithdrawFindDeviceTask withdrawTask;
    miuix.appcompat.app.AlertDialog revokeDialog;
    miuix.appcompat.app.AlertDialog privacyDialog;

    private CountDownTimer countDownTimer;
    private TextPreference revokeAgreementPreference;
    /**
     * True while the credential-confirmation activity is open; saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private boolean waitingResult;
    /**
     * Resets each dialog field to null, so the null checks in the start methods pass again.
     */
    private void dismissDialogs() {
        UiUtils.dismissOnMainThread(revokeDialog);
        revokeDialog = null;

        UiUtils.dismissOnMainThread(privacyDialog);
        privacyDialog = null;

        UiUtils.dismissOnMainThread(progressDialog);
        progressDialog = null;
    }

    /**
     * Explicit intent for the security center's permission editor, aimed at the Find Device
     * package.
     */
    private Intent createPermissionIntent() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        intent.setPackage("com.miui.securitycenter");
        intent.putExtra("extra_pkgname", "com.xiaomi.finddevice");
        return intent;
    }

    private void setupPreferences() {
        // The permission entry is hidden unless the permission package declares support in its
        // metadata.
        if (!supportsPermissionInstruction(hostActivity)) {
            findPreference("checkPermission").setVisible(false);
        }

        startPreferenceIntent("checkUserAgreement", new Intent(hostActivity, LicenseActivity.class));
        startPreferenceIntent("checkPrivacyPolicy", new Intent(hostActivity, GDPRLicenseActivity.class));
        startPreferenceIntent("checkPermission", createPermissionIntent());
        revokeAgreementPreference = (TextPreference) findPreference("revokeAgreement");
        // Clicks on the revoke entry go to a listener that is given this fragment.
        setPreferenceListener("revokeAgreement", new FindDeviceToggleListener(this));
        // After recreation while a result is pending, the revoke entry stays disabled until
        // onActivityResult.
        if (waitingResult) {
            setRevokeEnabled(false);
        }
    }

    private void startCloseFindDevice() {
        // Only one close task and one progress dialog may exist at a time; onCloseResult clears
        // both.
        if (closeTask != null || progressDialog != null) {
            throw new IllegalArgumentException("mOpenCloseFindDeviceTask != null || mProgressDialog != null");
        }

        closeTask = new CloseFindDeviceTask(hostActivity, this);
        closeTask.execute();

        // This dialog cannot be cancelled, so it stays up until onCloseResult or onDestroy
        // dismisses it.
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setMessage(getString(R.string.brivator_find_device_close_progress));
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * If no Xiaomi account exists, the flow stops and the revoke entry is re-enabled. Otherwise
     * the flow waits for ConfirmCredentialsCallback.
     */
    final void confirmXiaomiCredentials() {
        Account account = ExtraAccountManager.getXiaomiAccount(hostActivity);
        if (account == null) {
            setRevokeEnabled(true);
        } else {
            Bundle options = new Bundle();
            options.putBoolean("verify_only", false);
            options.putString("service_id", "micloudfind");
            // Request code 64 is matched again in onActivityResult.
            credentialsFuture = AccountManager.get(hostActivity).confirmCredentials(account, options, null, new ConfirmCredentialsCallback(64), null);
        }
    }

    final void startWithdrawFindDevice() {
        // Without a network the withdraw is not started: a toast is shown and the revoke entry is
        // re-enabled.
        if (!NetworkMonitor.getInstance(hostActivity).isNetworkAvailable()) {
            Toast.makeText(hostActivity, R.string.error_network, Toast.LENGTH_SHORT).show();
            setRevokeEnabled(true);
            return;
        }
        // Same single-task rule as startCloseFindDevice; onWithdrawResult clears both fields.
        if (withdrawTask != null || progressDialog != null) {
            throw new IllegalArgumentException("mWithdrawFindDeviceAndStatTask != null || mProgressDialog != null");
        }

        withdrawTask = new WithdrawFindDeviceTask(hostActivity, this);
        withdrawTask.execute();

        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setMessage(getString(R.string.ks_update_wait));
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Tells the calling activity that the revocation finished, then closes the screen.
     */
    private void finishWithResult() {
        hostActivity.setResult(Activity.RESULT_OK);
        hostActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every request code, since any returning result ends the wait.
        waitingResult = false;
        // The revoke entry is re-enabled whatever the result. Only RESULT_OK moves on to closing
        // Find Device.
        if (requestCode == 64) {
            setRevokeEnabled(true);
            if (resultCode == Activity.RESULT_OK) {
                startCloseFindDevice();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the flag before setupPreferences reads it.
        if (savedInstanceState != null) {
            waitingResult = savedInstanceState.getBoolean("key_waiting_result", false);
        }

        setupPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses dialogs and stops the timer so neither outlives the fragment.
        dismissDialogs();
        cancelCountDown();

        // Cancelling the tasks stops onPostExecute from calling back into this fragment.
        if (closeTask != null) {
            closeTask.cancel(true);
            closeTask = null;
        }

        if (withdrawTask != null) {
            withdrawTask.cancel(true);
            withdrawTask = null;
        }

        // Setting the field to null also makes a late ConfirmCredentialsCallback return early.
        if (credentialsFuture != null) {
            credentialsFuture.cancel(true);
            credentialsFuture = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("key_waiting_result", waitingResult);
    }

    /**
     * Safe to call more than once; the timer field is null after the first call.
     */
    final void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The dialog buttons and cancel action go to listeners that are given this fragment; the
     * dialog is kept in revokeDialog so dismissDialogs can close it.
     */
    final void showRevokeDialog() {
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.revoke_privacy_title);
        builder.setMessage(R.string.revoke_block_by_find_device);
        builder.setNegativeButton(R.string.brivator_confusion_cancel, new FindDeviceRetryListener(this));
        builder.setPositiveButton(R.string.brivator_confusion_ok, new FindDeviceOkListener(this));
        builder.setOnCancelListener(new FindDeviceCancelListener(this));
        revokeDialog = builder.show();
    }

    /**
     * Shown after Find Device closes successfully; the message is rendered from HTML.
     */
    final void showPrivacyDialog() {
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.revoke_privacy_title);
        builder.setMessage(Html.fromHtml(getContext().getString(R.string.revoke_privacy_content)));
        builder.setNegativeButton(R.string.revoke_privacy_confirm, new FindDeviceCancelConfirmListener(this));
        builder.setNeutralButton(R.string.brivator_confusion_cancel, new FindDeviceConfirmListener(this));
        builder.setOnCancelListener(new FindDeviceDismissListener(this));
        privacyDialog = builder.show();

        // Makes links in the HTML message clickable.
        privacyDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());

        // The negative button starts disabled; the 10 s timer drives it.
        Button cancelBtn = privacyDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        cancelBtn.setEnabled(false);
        // A 10 000 ms timer with 1 000 ms ticks, given the disabled button.
        countDownTimer = new RevokeCountDownTimer(this, 10 * 1000, 1000, cancelBtn);
        countDownTimer.start();
    }

    @Override
    protected String getStatPageName() {
        return FindDevicePrivacyFragment.class.getSimpleName();
    }

    /**
     * Runs on the main thread after the withdraw task. It clears the dialog and task fields so
     * another withdraw can start, and re-enables the revoke entry.
     */
    private void onWithdrawResult(Boolean result, Exception error) {
        UiUtils.dismissOnMainThread(progressDialog);
        progressDialog = null;
        withdrawTask = null;
        setRevokeEnabled(true);
        // On failure the error is logged and a toast is shown. On success the screen finishes with
        // RESULT_OK.
        if (!result) {
            XLogger.loge("revoke failed. ", error);
            Toast.makeText(hostActivity, R.string.revoke_privacy_failed, Toast.LENGTH_SHORT).show();
        } else {
            finishWithResult();
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.find_device_privacy_policy_preference, s);
    }

    /**
     * Reads a boolean metadata flag from the named package. It returns false for a null context, a
     * missing package, absent metadata or an absent flag.
     */
    public static boolean supportsPermissionInstruction(Context context) {
        if (context == null) {
            return false;
        }

        try {
            PackageInfo packageInfo = context
                    .getPackageManager()
                    .getPackageInfo("com.lbe.security.miui", PackageManager.GET_META_DATA);
            if (packageInfo.applicationInfo.metaData == null) {
                return false;
            }

            return packageInfo.applicationInfo.metaData.getBoolean(
                    "miui.supportPermissionInstruction", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Must not run before setupPreferences assigns revokeAgreementPreference.
     */
    void setRevokeEnabled(boolean enabled) {
        revokeAgreementPreference.setEnabled(enabled);
    }

    /**
     * Runs on the main thread after the close task. It clears the progress dialog and task fields;
     * on success it moves on to the privacy dialog.
     */
    private void onCloseResult(Boolean result, Exception error) {
        UiUtils.dismissOnMainThread(progressDialog);
        progressDialog = null;
        closeTask = null;

        if (!result) {
            // Only a RemoteException shows a toast. Other errors just re-enable the revoke entry
            // without a message.
            if (error instanceof RemoteException) {
                String failedInfo = getString(R.string.brivator_find_device_close_fail);
                Toast.makeText(hostActivity, failedInfo + ": RPC ERROR", Toast.LENGTH_SHORT).show();
            }
            setRevokeEnabled(true);
        } else {
            showPrivacyDialog();
        }
    }
}
