/*
 * Lets the user revoke the find-device agreement from a preference screen that also links to the
 * user agreement, the privacy policy and a permission editor. Tapping the revoke preference
 * disables it. If find device is on, the user confirms a dialog, re-confirms account credentials
 * and waits for a background task to close find device, and only then does the policy dialog
 * appear; otherwise the policy dialog shows at once. The policy dialog's withdraw button unlocks
 * after a ten second countdown and starts a second background task that withdraws and then reports
 * a privacy stat. Both tasks and the credentials callback hold the fragment weakly and report back
 * through handler methods that clear the shared task and progress dialog fields, and the activity
 * finishes with RESULT_OK only after a successful withdrawal.
 */
package com.miui.cloudservice.finddevice;

import preference.BasePreferenceFragment;

import network.NetworkState;

import logging.Logger;

import util.CredentialOptions;
import util.DialogUtils;
import util.FindDeviceUtils;

import withdraw.FindDeviceWithdrawHelper;

import device.DeviceIdentity;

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
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.Preference;

import com.miui.cloudservice.CloudServiceResources;
import com.miui.cloudservice.CloudServiceXmlResources;
import com.miui.cloudservice.privacy.AppKeyInfo;
import com.miui.cloudservice.privacy.PrivacyStat;
import com.miui.cloudservice.ui.GDPRLicenseActivity;
import com.miui.cloudservice.ui.LicenseActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.telephony.exception.IllegalDeviceException;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.preference.TextPreference;

/**
 * Each step of the revoke flow stores its dialog, task, timer or future in a field so that k1 can
 * dismiss or cancel it, and the revoke preference stays disabled from a tap until the flow ends or
 * is abandoned.
 */
public class FindDevicePrivacyPolicyFragment extends BasePreferenceFragment {
    // request codes to distinguish requests
    private static final int REQUEST_CODE_CONFIRM_CREDENTIALS2 = 64;

    /**
     * Bundle key under which waitingResult survives recreation, so a pending credential result
     * still keeps the revoke preference disabled afterwards.
     */
    private static final String KEY_WAITING_RESULT = "key_waiting_result";
    private TextPreference revokePreference;

    private AlertDialog revokeDialog;
    private AlertDialog policyDialog;
    private CountDownTimer countDownTimer;
    /**
     * Shared by the close and withdraw flows: a non-null value marks one of them as running, both
     * start methods throw if it is already set, and the result handlers and releaseDialogs set it
     * back to null.
     */
    private ProgressDialog progressDialog;
    private OpenCloseFindDeviceTask openTask;
    private WithdrawFindDeviceAndStatTask withdrawTask;
    /**
     * Set by confirmCredentials2 and cleared either by CredentialsCallback or by k1; the callback
     * ignores any result that arrives after the field is cleared.
     */
    private AccountManagerFuture credentialsFuture;
    /**
     * True from launching the credential confirmation activity until onActivityResult, and saved
     * in onSaveInstanceState so setupPreferences can keep revoke disabled after recreation.
     */
    private boolean waitingResult;

    @Override
    protected String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_WAITING_RESULT, waitingResult);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        setPreferencesFromResource(CloudServiceXmlResources.findDevicePrivacyPolicy, rootKey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared for any request code, so it cannot stay set once a result has come
        // back.
        waitingResult = false;
        switch (requestCode) {
            case REQUEST_CODE_CONFIRM_CREDENTIALS2:
                // Revoke is re-enabled whatever the result: a cancelled or failed confirmation
                // returns the screen to idle, while RESULT_OK goes on to the close step.
                setRevokeEnabled(true);
                if (resultCode == Activity.RESULT_OK) {
                    startOpenFindDevice();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void f1(Bundle savedInstanceState) {
        super.f1(savedInstanceState);
        // The flag must be restored before setupPreferences reads it; on a first creation
        // savedInstanceState is null and the flag stays false.
        if (savedInstanceState != null) {
            waitingResult = savedInstanceState.getBoolean(KEY_WAITING_RESULT, false);
        }
        setupPreferences();
    }

    @Override
    public void k1() {
        super.k1();
        // Dialogs and the timer go first, so no dialog listener or countdown tick runs against
        // this screen after teardown.
        releaseDialogs();
        stopCountDown();
        // Cancelling an AsyncTask makes it call onCancelled instead of onPostExecute, so
        // handleOpenResult and handleWithdrawResult never run for a cancelled task.
        if (openTask != null) {
            openTask.cancel(true);
            openTask = null;
        }
        if (withdrawTask != null) {
            withdrawTask.cancel(true);
            withdrawTask = null;
        }
        // Nulling the field is what makes CredentialsCallback drop a result that arrives late.
        if (credentialsFuture != null) {
            credentialsFuture.cancel(true);
            credentialsFuture = null;
        }
    }

    private void setupPreferences() {
        // When the meta-data check fails, the permission preference gets S0(false); its intent is
        // still attached below either way.
        if (!isPermissionInstructionSupported(activity)) {
            findPreference("checkPermission").S0(false);
        }

        setPreferenceIntent("checkUserAgreement", new Intent(activity, LicenseActivity.class));
        setPreferenceIntent("checkPrivacyPolicy", new Intent(activity, GDPRLicenseActivity.class));
        setPreferenceIntent("checkPermission", createPermissionEditorIntent());

        revokePreference = (TextPreference) findPreference("revokeAgreement");
        // Every tap disables the preference, and each branch re-enables it on cancel, failure or
        // completion. This keeps a second tap from starting a parallel flow that the start methods
        // would reject with an exception.
        setPreferenceClickListener("revokeAgreement", new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setRevokeEnabled(false);
                if (FindDeviceUtils.isFindDeviceOn(activity)) {
                    showRevokeDialog();
                } else {
                    showPolicyDialog();
                }
                return true;
            }
        });

        // After recreation with a credential confirmation still pending, revoke stays disabled
        // until onActivityResult arrives.
        if (waitingResult) {
            setRevokeEnabled(false);
        }
    }

    /**
     * The intent is limited to a single package so that the custom action resolves only there, and
     * the target package name travels in extra_pkgname.
     */
    private Intent createPermissionEditorIntent() {
        Intent permissionEditor = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        permissionEditor.setPackage("com.miui.securitycenter");
        permissionEditor.putExtra("extra_pkgname", "com.xiaomi.finddevice");
        return permissionEditor;
    }

    /**
     * Starts OpenCloseFindDeviceTask, whose background step calls close on the status manager, and
     * shows a non-cancelable closing message until handleOpenResult dismisses it.
     */
    private void startOpenFindDevice() {
        // Precondition: no task or progress dialog may be live. The disabled revoke preference is
        // what keeps a second call from reaching this point.
        if (openTask != null || progressDialog != null) {
            throw new IllegalArgumentException("mOpenCloseFindDeviceTask != null || mProgressDialog != null");
        }

        openTask = new OpenCloseFindDeviceTask(activity, this);
        openTask.execute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(CloudServiceResources.closingFindDevice));
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void startWithdraw() {
        // When offline, a toast is shown and revoke is re-enabled without starting a task, so the
        // user has to tap revoke again to retry.
        if (!NetworkState.get(activity).isConnected()) {
            Toast.makeText(activity, CloudServiceResources.networkUnavailable, Toast.LENGTH_SHORT).show();
            setRevokeEnabled(true);
            return;
        }

        if (withdrawTask != null || progressDialog != null) {
            throw new IllegalArgumentException("mWithdrawFindDeviceAndStatTask != null || mProgressDialog != null");
        }

        withdrawTask = new WithdrawFindDeviceAndStatTask(activity, this);
        withdrawTask.execute();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(CloudServiceResources.withdrawingAgreement));
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Passing a null activity to confirmCredentials makes AccountManager return the confirmation
     * intent in the result bundle under KEY_INTENT instead of launching it, and the null handler
     * runs CredentialsCallback on the main thread. When there is no account, revoke is simply
     * re-enabled.
     */
    private void confirmCredentials2() {
        Account account = ExtraAccountManager.getXiaomiAccount(activity);
        if (account == null) {
            setRevokeEnabled(true);
            return;
        }

        Bundle options = CredentialOptions.create();
        credentialsFuture = AccountManager.get(activity).confirmCredentials(account, options, null,
                new CredentialsCallback(REQUEST_CODE_CONFIRM_CREDENTIALS2, this), null);
    }

    /**
     * Hands RESULT_OK to whoever started the hosting activity and closes it; this is reached only
     * from a successful withdrawal.
     */
    private void finishWithSuccess() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    private void setRevokeEnabled(boolean enable) {
        revokePreference.setEnabled(enable);
    }

    /**
     * Returns true only when the package named below is installed and its application meta-data
     * holds the support flag as true. A null context, a missing package or missing meta-data all
     * give false.
     */
    public static boolean isPermissionInstructionSupported(Context context) {
        if (context == null) {
            return false;
        }
        try {
            String pkg = "com.lbe.security.miui";
            Bundle metaData = context.getPackageManager().getPackageInfo(
                    pkg, PackageManager.GET_META_DATA).applicationInfo.metaData;
            return metaData != null && metaData.getBoolean("miui.supportPermissionInstruction", false);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(e);
            return false;
        }
    }

    /**
     * Does nothing when no timer is running, so every exit path can call it without checking
     * first.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shown only while find device is on. Each listener first checks that the activity is still
     * alive before touching fields. Cancel and back re-enable revoke, while confirm goes on to
     * credential confirmation with revoke still disabled.
     */
    private void showRevokeDialog() {
        revokeDialog = new AlertDialog.Builder(activity)
                .setTitle(CloudServiceResources.revokeAgreementTitle)
                .setMessage(CloudServiceResources.revokeCloseFindDeviceMessage)
                .setNegativeButton(CloudServiceResources.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null && !activity.isDestroyed()) {
                            revokeDialog = null;
                            setRevokeEnabled(true);
                        }
                    }
                })
                .setPositiveButton(CloudServiceResources.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null && !activity.isDestroyed()) {
                            revokeDialog = null;
                            confirmCredentials2();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity != null && !activity.isDestroyed()) {
                            revokeDialog = null;
                            setRevokeEnabled(true);
                        }
                    }
                }).show();
    }

    /**
     * Reached directly when find device is off, or after the close task succeeds. Cancel and back
     * re-enable revoke and stop the countdown, and withdraw hands off to startWithdraw.
     */
    private void showPolicyDialog() {
        policyDialog = new AlertDialog.Builder(activity)
                .setTitle(CloudServiceResources.revokeAgreementTitle)
                .setMessage(Html.fromHtml(d0().getString(CloudServiceResources.revokeAgreementMessage)))
                .setCanceledOnTouchOutside(true)
                .setNegativeButton(CloudServiceResources.revokeAgreementButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity != null && !activity.isDestroyed()) {
                            policyDialog = null;
                            startWithdraw();
                        }
                    }
                })
                .setNeutralButton(CloudServiceResources.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (activity != null && !activity.isDestroyed()) {
                            policyDialog = null;
                            setRevokeEnabled(true);
                            stopCountDown();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activity != null && !activity.isDestroyed()) {
                            policyDialog = null;
                            setRevokeEnabled(true);
                            stopCountDown();
                        }
                    }
                }).show();

        // Lets the links inside the HTML-built message respond to taps.
        policyDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());

        // the withdraw button stays disabled until the countdown ends
        final Button okButton = policyDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        okButton.setEnabled(false);

        // Any timer left over from an earlier showing is cancelled before a new one is stored, so
        // only one timer ever writes to a button.
        stopCountDown();
        countDownTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 9999 ms left, 9999 / 1000 + 1 = 10, so the label ends in "(10)".
                // At 400 ms it reads "(1)", never "(0)", because integer division rounds down and
                // the +1 counts the partial second.
                okButton.setText(String.format(Locale.getDefault(), "%s(%d)",
                        getString(CloudServiceResources.revokeAgreementButton),
                        millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                okButton.setEnabled(true);
                okButton.setText(CloudServiceResources.revokeAgreementButton);

            }
        }.start();
    }

    /**
     * Runs on the main thread from onPostExecute. It clears the progress dialog and task first so
     * that a later startOpenFindDevice passes its precondition.
     */
    private void handleOpenResult(Boolean result, Exception error) {
        DialogUtils.dismissSafely(progressDialog);
        progressDialog = null;
        openTask = null;

        // On failure only a RemoteException produces a toast, while a status manager exception
        // re-enables revoke without one. On success the policy dialog follows and revoke stays
        // disabled.
        if (!result) {
            if (error instanceof RemoteException) {
                String error_r = getString(CloudServiceResources.closeFindDeviceFailed);
                Toast.makeText(activity, error_r + ": RPC ERROR", Toast.LENGTH_SHORT).show();
            }
            setRevokeEnabled(true);
        } else {
            showPolicyDialog();
        }
    }

    /**
     * Revoke is re-enabled on both outcomes; on success the activity finishes right after.
     */
    private void handleWithdrawResult(Boolean result, Exception error) {
        DialogUtils.dismissSafely(progressDialog);
        progressDialog = null;
        withdrawTask = null;

        setRevokeEnabled(true);
        if (!result) {
            Logger.w("revoke failed. ", error);
            Toast.makeText(activity, CloudServiceResources.revokeAgreementFailed, Toast.LENGTH_SHORT).show();
        } else {
            finishWithSuccess();
        }
    }

    /**
     * Each dialog is dismissed through DialogUtils.dismissSafely and its field nulled, so the
     * start methods' non-null checks will not trip on a dialog that is gone.
     */
    private void releaseDialogs() {
        DialogUtils.dismissSafely(revokeDialog);
        revokeDialog = null;
        DialogUtils.dismissSafely(policyDialog);
        policyDialog = null;
        DialogUtils.dismissSafely(progressDialog);
        progressDialog = null;
    }

    /**
     * Static, with an application context and a weak fragment reference, so a running task keeps
     * neither the fragment nor its activity alive.
     */
    private static class OpenCloseFindDeviceTask extends AsyncTask<Void, Void, Boolean> {
        private final Context appContext;
        private final WeakReference<FindDevicePrivacyPolicyFragment> fragmentRef;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs strictly after
         * the background step.
         */
        private Exception error;

        public OpenCloseFindDeviceTask(Context context, FindDevicePrivacyPolicyFragment fragment) {
            appContext = context.getApplicationContext();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FindDevicePrivacyPolicyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleOpenResult(result, error);
            }
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(appContext);

            try {
                // The finally block releases the manager on every exit, including the wrapped
                // rethrow of InterruptedException.
                manager.close();
            } catch (RemoteException e) {
                error = e;
                return false;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                error = e;
                return false;
            } finally {
                manager.release();
            }

            return true;
        }

    }

    /**
     * Receives the result of confirmCredentials and turns the returned intent into an activity
     * launch on the fragment.
     */
    private static class CredentialsCallback implements AccountManagerCallback {
        private final int requestCode;
        private final WeakReference<FindDevicePrivacyPolicyFragment> fragmentRef;

        public CredentialsCallback(int requestCode, FindDevicePrivacyPolicyFragment fragment) {
            this.requestCode = requestCode;
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run(AccountManagerFuture future) {
            FindDevicePrivacyPolicyFragment fragment = fragmentRef.get();
            // Returns without re-enabling anything when the fragment is gone or k1 has already
            // cleared the future.
            if (fragment == null || fragment.credentialsFuture == null) {
                return;
            }
            fragment.credentialsFuture = null;

            Intent intent = null;
            try {
                // A cancelled, failed or authenticator error result leaves intent null and is only
                // logged.
                intent = (Intent) ((Bundle) future.getResult()).get(AccountManager.KEY_INTENT);
            } catch (OperationCanceledException e) {
                Logger.i(e);
            } catch (IOException e) {
                Logger.i(e);
            } catch (AuthenticatorException e) {
                Logger.i(e);
            }
            // The flag is set before launching, so a recreation in between still keeps revoke
            // disabled. Without an intent, revoke is re-enabled here.
            if (intent != null) {
                fragment.waitingResult = true;
                fragment.startActivityForResult(intent, requestCode);
            } else {
                fragment.setRevokeEnabled(true);
            }
        }
    }

    /**
     * Uses the same weak-reference pattern as the close task; its error field likewise carries the
     * failure to handleWithdrawResult.
     */
    private static class WithdrawFindDeviceAndStatTask extends AsyncTask<Void, Void, Boolean> {
        private final Context appContext;
        private final WeakReference<FindDevicePrivacyPolicyFragment> fragmentRef;
        private Exception error;

        public WithdrawFindDeviceAndStatTask(Context context, FindDevicePrivacyPolicyFragment fragment) {
            appContext = context.getApplicationContext();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FindDevicePrivacyPolicyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleWithdrawResult(result, error);
            }
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            FindDeviceWithdrawHelper manager = FindDeviceWithdrawHelper.get(appContext);

            try {
                // Here an InterruptedException counts as an ordinary failure and returns false.
                manager.withdraw();
            } catch (RemoteException e) {
                error = e;
                return false;
            } catch (InterruptedException e) {
                error = e;
                return false;
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                error = e;
                return false;
            }

            // a failed stat report does not fail the withdrawal
            try {
                // Reached only when withdraw returned without an exception.
                PrivacyStat.report(appContext, "xiaomicloud", DeviceIdentity.getDeviceId(appContext),
                        AppKeyInfo.Type.FIND_DEVICE.key, "1.0.0");
            } catch (IllegalDeviceException e) {
                Logger.w("stat failed. ", e);
            } catch (PrivacyStat.RequestException e) {
                Logger.w("stat failed. ", e);
            } catch (PrivacyStat.ServerException e) {
                Logger.w("stat failed. ", e);
            }

            return true;
        }
    }
}
