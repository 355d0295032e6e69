/*
 * Shows the find-device permission page in one of two modes taken from the "intent_purpose"
 * argument. In mode 0 the user must tick three permission checkboxes before the host returns
 * RESULT_OK. In mode 1 the page shows a declaration and a revoke button. Closing is a chain:
 * requestCredentials asks AccountManager to confirm the account, and ConfirmCredentialsCallback
 * launches the returned intent with request code 64. onActivityResult then starts
 * CloseFindDeviceTask on RESULT_OK, and the task reports to onCloseResult. Dialogs, the pending
 * confirm future and the close task are kept in fields so onDestroy can dismiss or cancel each
 * one.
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
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceCategory;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.util.UiUtils;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;

import java.io.IOException;
import java.lang.ref.WeakReference;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManager;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

public class PermissionDeclareFragment extends StatPreferenceFragment implements View.OnClickListener {
    /**
     * Request code given to the credential confirmation screen and matched in onActivityResult
     * before closing starts.
     */
    private static final int REQUEST_CODE_CONFIRM_CREDENTIALS_CLOSE = 64;

    private HeaderFooterWrapperPreference headerPreference;

    private PreferenceCategory permissionCategory;
    private PreferenceCategory declareCategory;
    private CheckBoxPreference phonePermissionPref;
    private CheckBoxPreference locationPermissionPref;
    private CheckBoxPreference smsPermissionPref;
    /**
     * Package-private, unlike the other fields, so other classes in this package can read or clear
     * these two dialogs.
     */
    AlertDialog revokeDialog;
    AlertDialog exitDialog;
    private ProgressDialog progressDialog;

    /**
     * 0 for opening, 1 for closing; read from the arguments in onCreate and checked by the view,
     * preference and click code.
     */
    private int purpose;
    /**
     * Non-null only while a close is running; startCloseTask refuses a second one, and
     * onCloseResult and onDestroy reset it.
     */
    private CloseFindDeviceTask openCloseTask;
    /**
     * Set while a credential confirmation is pending; the callback treats null as already handled
     * or cancelled and ignores its result.
     */
    private AccountManagerFuture<Bundle> confirmFuture;

    /**
     * Each dismiss helper hands the dialog to UiUtils.dismissOnMainThread and then drops the
     * reference, so the next show or onDestroy starts from null.
     */
    private void dismissProgressDialog() {
        UiUtils.dismissOnMainThread(progressDialog);
        progressDialog = null;
    }

    private void dismissExitDialog() {
        UiUtils.dismissOnMainThread(exitDialog);
        exitDialog = null;
    }

    private void dismissRevokeDialog() {
        UiUtils.dismissOnMainThread(revokeDialog);
        revokeDialog = null;
    }

    private void initPreferences() {
        headerPreference = (HeaderFooterWrapperPreference) findPreference("permissionHeader");
        permissionCategory = (PreferenceCategory) findPreference("permissionSwitch");
        phonePermissionPref = (CheckBoxPreference) findPreference("phonePermission");
        locationPermissionPref = (CheckBoxPreference) findPreference("locationPermission");
        smsPermissionPref = (CheckBoxPreference) findPreference("smsPermission");
        declareCategory = (PreferenceCategory) findPreference("permissionDeclare");

        // The header layout is inflated without a parent and added to the header preference's own
        // container.
        View v = LayoutInflater.from(hostActivity).inflate(R.layout.find_device_permission_declare_header, null);
        headerPreference.addView(v);
    }

    private void updatePreferences() {
        // purpose 0: opening, the user has to tick every permission
        if (purpose == 0) {
            permissionCategory.setVisible(true);
            declareCategory.setVisible(false);
            phonePermissionPref.setChecked(false);
            locationPermissionPref.setChecked(false);
            smsPermissionPref.setChecked(false);
        } else {
            permissionCategory.setVisible(false);
            declareCategory.setVisible(true);
        }
    }

    private void startCloseTask() {
        // A second start while one is running throws instead of queueing another close.
        if (openCloseTask != null) {
            throw new IllegalStateException("mOpenCloseFindDeviceTask != null");
        }
        openCloseTask = new CloseFindDeviceTask(hostActivity, this);
        openCloseTask.execute();
    }

    final void requestCredentials() {
        Account account = ExtraAccountManager.getXiaomiAccount(hostActivity);
        // Without an account nothing is requested, so the close chain stops here silently.
        if (account == null) {
            return;
        }

        Bundle options = new Bundle();
        options.putBoolean("verify_only", false);
        options.putString("service_id", "micloudfind");

        // With a null activity AccountManager returns the confirmation screen as KEY_INTENT in the
        // result instead of launching it; the callback starts that intent so its outcome reaches
        // onActivityResult.
        confirmFuture = AccountManager.get(hostActivity)
                .confirmCredentials(
                        account,
                        options,
                        null /* activity */,
                        new ConfirmCredentialsCallback(REQUEST_CODE_CONFIRM_CREDENTIALS_CLOSE),
                        null /* handler */);
    }

    private void showProgressDialog() {
        // Any earlier progress dialog is dismissed first, and the new one is non-cancelable, so it
        // stays until onCloseResult or onDestroy dismisses it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setMessage(getString(R.string.brivator_find_device_close_progress));
        progressDialog.setProgressStyle(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showAcceptDialog() {
        dismissExitDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.accept_all_permission_title);
        builder.setMessage(R.string.accept_all_permission_content);
        // No listener, so pressing it only dismisses the dialog and the user stays on the page to
        // tick the boxes.
        builder.setPositiveButton(R.string.accept_all_positive, null);
        builder.setNegativeButton(R.string.brivator_confusion_cancel, new ExitDialogClickListener(this));
        exitDialog = builder.show();
    }

    private void showRevokeDialog() {
        dismissRevokeDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(R.string.revoke_permission_title);
        builder.setMessage(R.string.revoke_permission_content);
        // Cancel only dismisses; closing goes on solely through the positive button's listener.
        builder.setNegativeButton(R.string.brivator_confusion_cancel, null);
        builder.setPositiveButton(R.string.brivator_confusion_ok, new RevokeDialogClickListener(this));
        revokeDialog = builder.show();
    }

    @Override
    protected String getStatPageName() {
        return PermissionDeclareFragment.class.getSimpleName();
    }

    public static PermissionDeclareFragment newInstance(int purpose) {
        PermissionDeclareFragment fragment = new PermissionDeclareFragment();

        Bundle args = new Bundle();
        args.putInt("intent_purpose", purpose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as 0, which selects opening mode.
        purpose = getArguments().getInt("intent_purpose");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.find_device_permission_declare_layout, container, false);
        ViewGroup fl = contentView.findViewById(R.id.fl_pref_container);
        // The superclass's preference list is nested inside the fl_pref_container frame of this
        // page's own layout.
        fl.addView(super.onCreateView(inflater, fl, savedInstanceState));
        TextView acceptButton = contentView.findViewById(R.id.accept_btn);
        TextView acceptButtonPrompt = contentView.findViewById(R.id.accept_btn_prompt);
        acceptButton.setOnClickListener(this);

        // purpose 1: closing
        if (purpose == 1) {
            acceptButton.setText(R.string.revoke_permission_title);
            acceptButtonPrompt.setVisibility(View.GONE);
        } else {
            acceptButton.setText(R.string.accept_use_permissions);
            acceptButtonPrompt.setVisibility(View.VISIBLE);
        }

        // initPreferences must run first because updatePreferences uses the fields it looks up.
        initPreferences();
        updatePreferences();

        return contentView;
    }

    private void onCloseResult(Boolean result, Exception error) {
        dismissProgressDialog();
        // Cleared so that a later confirmation can start a new close task.
        openCloseTask = null;

        // doInBackground returns true or false on every path, so unboxing never meets null;
        // success finishes the host, and failure toasts only for RemoteException, leaving other
        // errors silent.
        if (result) {
            hostActivity.finish();
        } else {
            if (error instanceof RemoteException) {
                String toastText = getString(R.string.brivator_find_device_close_fail) + ": RPC ERROR";
                Toast.makeText(hostActivity, toastText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful credential confirmation for closing starts the close task; a cancelled
        // or failed one leaves the page as is.
        if (requestCode == REQUEST_CODE_CONFIRM_CREDENTIALS_CLOSE && resultCode == Activity.RESULT_OK) {
            startCloseTask();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down everything this fragment started: dialogs, the pending account request and
        // the running task, whose cancel(true) may interrupt its worker thread.
        dismissProgressDialog();
        dismissExitDialog();
        dismissRevokeDialog();
        if (confirmFuture != null) {
            confirmFuture.cancel(true);
            confirmFuture = null;
        }
        if (openCloseTask != null) {
            openCloseTask.cancel(true);
            openCloseTask = null;
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.find_device_permission_declare_preference, s);
    }

    @Override
    public void onClick(View v) {
        if (R.id.accept_btn == v.getId()) {
            if (purpose == 0) {
                // All three boxes must be ticked to return RESULT_OK; otherwise the accept dialog
                // is shown and the page stays open.
                boolean isAllPermissionAccepted = phonePermissionPref.isChecked() &&
                        locationPermissionPref.isChecked() &&
                        smsPermissionPref.isChecked();
                if (isAllPermissionAccepted) {
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                } else {
                    showAcceptDialog();
                }
            } else if (purpose == 1) {
                showRevokeDialog();
            }
        }
    }

    /**
     * Static, holding only the application context and a weak fragment reference, so a running
     * close keeps neither the fragment nor its activity alive.
     */
    private static class CloseFindDeviceTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final WeakReference<PermissionDeclareFragment> fragmentRef;
        private Exception error;

        public CloseFindDeviceTask(Context context, PermissionDeclareFragment fragment) {
            this.context = context.getApplicationContext();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(context);
            try {
                // Runs on a worker thread; each outcome releases the manager in finally, and
                // failures keep the exception for onCloseResult.
                manager.close();

                return true;
            } catch (RemoteException e) {
                error = e;
                return false;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
                error = e;
                return false;
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                error = e;
                return false;
            } finally {
                manager.release();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress dialog on the main thread before work starts, only if the
            // fragment still exists.
            PermissionDeclareFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showProgressDialog();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            PermissionDeclareFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // error stays null on success; it is set in doInBackground before this runs on the
                // main thread.
                fragment.onCloseResult(result, error);
            }
        }
    }

    private class ConfirmCredentialsCallback implements AccountManagerCallback<Bundle> {

        private final int requestCode;

        public ConfirmCredentialsCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // A null future means onDestroy cancelled the request or it was already handled, so
            // late callbacks are ignored.
            if (confirmFuture == null) {
                return;
            }
            confirmFuture = null;

            Intent intent = null;
            try {
                // Cancel, IO and authenticator failures are only logged, leaving intent null so
                // nothing is launched.
                Bundle result = future.getResult();
                intent = (Intent) result.get(AccountManager.KEY_INTENT);
            } catch (OperationCanceledException e) {
                miui.cloud.common.XLogger.log(e);
            } catch (IOException e) {
                miui.cloud.common.XLogger.log(e);
            } catch (AuthenticatorException e) {
                miui.cloud.common.XLogger.log(e);
            }

            if (intent != null) {
                // Started from the fragment so the result reaches its onActivityResult with code
                // 64.
                startActivityForResult(intent, requestCode);
            }
        }
    }
}
