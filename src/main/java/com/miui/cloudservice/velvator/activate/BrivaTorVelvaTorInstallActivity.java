/*
 * onCreate resolves the account, shows the loading page and starts StatusTask; its result sets
 * operation, which in turn drives both refreshViews and the branch taken in onConfirm. Every
 * background step goes through startTask, which disables the buttons and shows a progress dialog,
 * and StatusTask calls onTaskFinished to undo that before acting on its outcome. The state shared
 * by the page, the dialogs and the tasks is held in the fields operation, errorMessage, task,
 * dialog and progressDialog. The static helpers take the activity as a parameter so that the
 * nested task classes can use them. Load failures go through handleLoadError, which either keeps
 * the user on the page or ends it with a result.
 */
package com.miui.cloudservice.velvator.activate;

import android.accounts.Account;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.hsm.config.StatusProvider;

import base.BaseActivity;

import com.miui.cloudservice.R;
import com.miui.cloudservice.security.LockPatternHelper;
import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorExecutors;
import com.miui.cloudservice.velvator.base.VelvaTorFactory;
import com.miui.cloudservice.velvator.base.VelvaTorTask;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

/**
 * Sets up the account's master key on this device: creates it when the account has none, restores
 * it with its password otherwise. The result is RESULT_OK once the key is installed, 2 with the
 * extras "code" and "message" when it can't be.
 */
public class BrivaTorVelvaTorInstallActivity extends BaseActivity {
    /** Waiting for the key status. */
    static final int OPERATION_LOADING = 0;
    /** Restore with the password typed in. */
    static final int OPERATION_RESTORE = 1;
    /** Restore with the lock screen password, checked on the device first. */
    static final int OPERATION_RESTORE_SCREEN_LOCK = 2;
    /** Create with a new password. */
    static final int OPERATION_CREATE = 3;
    /** Create with the lock screen password, checked on the device first. */
    static final int OPERATION_CREATE_SCREEN_LOCK = 4;

    /**
     * Taken from the "account" extra, or else from ExtraAccountManager. If both are null the
     * activity finishes in onCreate, so the account is set for every later step.
     */
    Account account;
    /**
     * The single alert-style dialog on screen: the cancel, reset or password dialog.
     * dismissDialogs closes it.
     */
    Dialog dialog;
    /**
     * Stays OPERATION_LOADING until StatusTask picks a page; the value decides the texts, which
     * views are visible and what confirm does.
     */
    int operation = OPERATION_LOADING;
    PasswordEditView passwordView;
    /**
     * Null hides the error view; refreshViews copies any other value into it.
     */
    String errorMessage;

    private TextView titleView;
    private TextView tipView;
    private TextView errorView;
    private Button confirmButton;
    private Button cancelButton;
    private Button forgetButton;
    private ProgressDialog progressDialog;
    /**
     * Non-null while a background task runs; refreshViews enables confirm only when it is null.
     */
    private VelvaTorTask<?> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getParcelableExtra("account");
        if (account == null) {
            account = ExtraAccountManager.getXiaomiAccount(this);
        }
        // This path finishes before setContentView, so the view fields stay null; onDestroy only
        // touches task and the dialogs, which are also null here.
        if (account == null) {
            XLogger.loge("no account, finish");
            finish();
            return;
        }
        setContentView(R.layout.activity_velvator_install);
        titleView = findViewById(R.id.velvator_title);
        tipView = findViewById(R.id.velvator_tip);
        errorView = findViewById(R.id.velvator_error);
        passwordView = findViewById(R.id.velvator_password);
        confirmButton = findViewById(R.id.velvator_confirm);
        cancelButton = findViewById(R.id.velvator_cancel);
        forgetButton = findViewById(R.id.velvator_forget);
        // The activity itself receives the clicks; onClick tells the three buttons apart by view
        // id.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
        // Shown before the first task so that the loading title appears and the password field is
        // hidden while the status loads.
        refreshViews();
        startTask(new StatusTask(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
        // Closes any open dialog or progress dialog so that none of their windows outlives the
        // activity.
        dismissDialogs();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.velvator_confirm) {
            onConfirm();
        } else if (id == R.id.velvator_cancel) {
            showCancelDialog();
        } else if (id == R.id.velvator_forget) {
            showResetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm-to-leave dialog as the cancel button instead of finishing at
        // once.
        showCancelDialog();
    }

    @Override
    public String getActivityName() {
        return "BrivaTorVelvaTorInstallActivity";
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    /** Dialogs here keep their own window, so nothing changes with the theme. */
    boolean isFloatingTheme() {
        return false;
    }

    private void onConfirm() {
        String password = passwordView.getText();
        // An empty password only shows a message; no task starts.
        if (TextUtils.isEmpty(password)) {
            errorMessage = getString(R.string.velvator_password_empty);
            refreshViews();
            return;
        }
        // Clears the last error so that it does not linger once a new attempt begins.
        errorMessage = null;
        // Plain restore and create send the typed password straight to their tasks, while the two
        // screen-lock variants run PasswordVerifyTask first. While loading nothing happens, and
        // confirm is disabled then anyway.
        switch (operation) {
            case OPERATION_RESTORE:
                confirmVelvaTor(password);
                break;
            case OPERATION_CREATE:
                enableVelvaTor(password);
                break;
            case OPERATION_RESTORE_SCREEN_LOCK:
            case OPERATION_CREATE_SCREEN_LOCK:
                startTask(new PasswordVerifyTask(this, getApplicationContext(), password));
                break;
            default:
                break;
        }
    }

    void confirmVelvaTor(String password) {
        startTask(new RestoreMasterKeyTask(this, password));
    }

    void enableVelvaTor(String password) {
        startTask(new CreateMasterKeyTask(this, password));
    }

    private void startTask(VelvaTorTask<?> newTask) {
        // Disables the buttons first so that a second tap cannot start another task while this one
        // runs.
        setButtonsEnabled(this, false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.velvator_waiting));
        // Back and outside taps cannot close it; only its cancel button, handled by
        // InstallWaitListener, can.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.velvator_dialog_cancel),
                new InstallWaitListener(this));
        progressDialog.show();
        // Recorded before execution so that onDestroy can cancel it and refreshViews sees the page
        // as busy.
        task = newTask;
        newTask.executeOnExecutor(VelvaTorExecutors.getExecutor());
    }

    void onTaskFinished() {
        // Clearing task is what lets refreshViews enable confirm again.
        task = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        setButtonsEnabled(this, true);
    }

    void refreshViews() {
        switch (operation) {
            case OPERATION_RESTORE:
                titleView.setText(R.string.velvator_restore_title);
                tipView.setText(R.string.velvator_restore_tip);
                break;
            case OPERATION_RESTORE_SCREEN_LOCK:
                titleView.setText(R.string.velvator_restore_title);
                tipView.setText(R.string.velvator_restore_screen_lock_tip);
                break;
            case OPERATION_CREATE:
                titleView.setText(R.string.velvator_create_title);
                tipView.setText(R.string.velvator_create_tip);
                break;
            case OPERATION_CREATE_SCREEN_LOCK:
                titleView.setText(R.string.velvator_create_title);
                tipView.setText(R.string.velvator_create_screen_lock_tip);
                break;
            default:
                titleView.setText(R.string.velvator_loading_title);
                tipView.setText(null);
                break;
        }
        passwordView.setVisibility(operation == OPERATION_LOADING ? View.GONE : View.VISIBLE);
        boolean restoring = operation == OPERATION_RESTORE || operation == OPERATION_RESTORE_SCREEN_LOCK;
        forgetButton.setVisibility(restoring ? View.VISIBLE : View.GONE);
        errorView.setText(errorMessage);
        errorView.setVisibility(errorMessage == null ? View.GONE : View.VISIBLE);
        // Confirm needs both a chosen operation and no running task.
        confirmButton.setEnabled(operation != OPERATION_LOADING && task == null);
    }

    static void setButtonsEnabled(BrivaTorVelvaTorInstallActivity activity, boolean enabled) {
        // Even with enabled true, confirm stays off while the page is still loading.
        activity.confirmButton.setEnabled(enabled && activity.operation != OPERATION_LOADING);
        activity.forgetButton.setEnabled(enabled);
        activity.cancelButton.setEnabled(enabled);
    }

    void showCancelDialog() {
        // Keeps a single dialog on screen; this also closes the progress dialog of a running task.
        dismissDialogs();
        // The buttons stay off while the dialog is shown; its continue button goes to
        // InstallDismissListener and its cancel to InstallCancelListener.
        setButtonsEnabled(this, false);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.velvator_cancel_title)
                .setMessage(R.string.velvator_cancel_message)
                .setPositiveButton(R.string.velvator_cancel_confirm, (d, which) -> {
                    setResult(RESULT_CANCELED);
                    finish();
                })
                .setNegativeButton(R.string.velvator_cancel_continue, new InstallDismissListener(this))
                .setOnCancelListener(new InstallCancelListener(this))
                .show();
    }

    /** Replacing the key asks to wait a few seconds before it can be confirmed. */
    private void showResetDialog() {
        String password = passwordView.getText();
        // The typed password must be present before the reset dialog opens, because it is handed
        // to ResetMasterKeyTask.
        if (TextUtils.isEmpty(password)) {
            errorMessage = getString(R.string.velvator_reset_password_empty);
            refreshViews();
            return;
        }
        setButtonsEnabled(this, false);
        AlertDialog resetDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.velvator_reset_title)
                .setMessage(R.string.velvator_reset_message)
                .setPositiveButton(R.string.brivator_confusion_ok, (d, which) -> {
                    // Cleared because the positive click closes this dialog, and startTask then
                    // opens the progress dialog.
                    dialog = null;
                    startTask(new ResetMasterKeyTask(this, password));
                })
                .setNegativeButton(R.string.velvator_dialog_cancel, new InstallDismissListener(this))
                .setOnCancelListener(new InstallCancelListener(this))
                .show();
        // Stored so that dismissDialogs and onDestroy can close it.
        dialog = resetDialog;
        // Fetched after show(), once the dialog's buttons exist, and disabled so that OK can't be
        // pressed right away.
        Button ok = resetDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.setEnabled(false);
        // Runs 5000 ms in 1000 ms steps and is given the OK button.
        new ConfirmCountDownTimer(this, 5000, 1000, ok).start();
    }

    private void dismissDialogs() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A wrong password or too many attempts stay on the page with the message; any other error ends
     * it with result 2 and the error's code and message.
     */
    static void handleLoadError(BrivaTorVelvaTorInstallActivity activity, VelvaTorTask.VelvaTorException e) {
        ErrorCode error = e.errorCode;
        String message = activity.getString(error.messageId);
        // These three codes keep the user on the page with the message; every other code ends the
        // page.
        if (error == ErrorCode.ERROR_CREDENTIAL_FAIL || error == ErrorCode.ERROR_RETRY_EXCEED_LIMIT
                || error == ErrorCode.ERROR_RESET_RETRY_EXCEED_LIMIT) {
            if (e.retryAfter > 0) {
                // retryAfter is read as seconds and turned into whole hours, never less than 1:
                // 7200 gives 2, 5400 gives 1, and 1800 gives 0, which is raised to 1.
                int hours = (int) Math.max(1, e.retryAfter / 3600L);
                message += " " + activity.getResources().getQuantityString(
                        R.plurals.velvator_retry_after_hours, hours, hours);
            }
            activity.errorMessage = message;
            // The rejected password is cleared so that the next attempt is typed fresh.
            activity.passwordView.clearText();
            activity.refreshViews();
            return;
        }
        Intent data = new Intent();
        data.putExtra("code", error.code);
        data.putExtra("message", message);
        // Result code 2 carries the error's code and its message text back to the caller.
        activity.setResult(2, data);
        activity.finish();
    }

    /** Reads the key status and picks the page: restore, choose a password, or not supported. */
    private static class StatusTask extends VelvaTorTask<StatusProvider> {
        private final BrivaTorVelvaTorInstallActivity activity;
        private final VelvaTorFactory.VelvaTor velvaTor;

        StatusTask(BrivaTorVelvaTorInstallActivity activity) {
            this.activity = activity;
            // Built on the calling thread, from the application context and the resolved account,
            // and used later in doRequest.
            this.velvaTor = VelvaTorFactory.create(activity.getApplicationContext(), activity.account);
        }

        @Override
        protected StatusProvider doRequest() throws Exception {
            // Runs on the executor given in startTask, away from the UI thread.
            StatusProvider status = velvaTor.getCredential();
            if (!status.isActive()) {
                // This routes through onError into handleLoadError, and since the code is not one
                // of the three kept on the page, the page ends with result 2.
                throw new VelvaTorException(ErrorCode.ERROR_DEVICE_UNSUPPORTED);
            }
            return status;
        }

        @Override
        protected void onSuccess(StatusProvider status) {
            // Dismisses the progress dialog and re-enables the buttons before the page is chosen.
            activity.onTaskFinished();
            if (status.isEnabled()) {
                // An enabled key means restore; the screen-lock variant is used when the device
                // has a lock screen password.
                activity.operation = hasScreenLock(activity) ? OPERATION_RESTORE_SCREEN_LOCK : OPERATION_RESTORE;
                activity.refreshViews();
            } else {
                activity.refreshViews();
                // With no key, operation stays OPERATION_LOADING and the password dialog from
                // PasswordDialogs takes over, reporting back through InstallResultCallback.
                activity.dialog = PasswordDialogs.createPasswordDialog(activity, new InstallResultCallback(activity));
            }
        }

        @Override
        protected void onError(VelvaTorException error) {
            XLogger.loge("query MasterKey failed. ", error);
            activity.onTaskFinished();
            handleLoadError(activity, error);
        }

        private static boolean hasScreenLock(BrivaTorVelvaTorInstallActivity activity) {
            try {
                return LockPatternHelper.isPasswordSet(activity);
            } catch (Exception e) {
                // Runtime exceptions are rethrown; only checked exceptions are logged and treated
                // as "no screen lock", which leads to plain restore.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                XLogger.loge("call hasScreenLockPassword failed", e);
                return false;
            }
        }
    }
}
