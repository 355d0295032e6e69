/*
 * Asks for a master password and uses it to restore the master key for the account, finishing with
 * RESULT_OK on success. Confirm validates the length, shows a non-cancellable progress dialog and
 * runs a VelvaTorTask on TaskExecutors.primaryPool. The task queries the key status, refuses to
 * install when the key changed or the device is unsupported, and otherwise installs; on error the
 * code becomes a message. The errorMessage field is the state that updateTipText renders, and
 * onDestroy cancels any running task, closes the dialog and removes the decor insets listener.
 */
package com.miui.cloudservice.passkeeper.velvator;

import device.DeviceUtils;

import base.BaseActivity;

import logging.Logger;

import android.accounts.Account;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.miui.cloudservice.R;
import com.miui.cloudservice.ui.CollapseTitleActionBarStrategy;

import dimen.DimensionUtils;

import com.miui.cloudservice.util.TaskExecutors;

import com.miui.cloudservice.velvator.base.ErrorCode;
import com.miui.cloudservice.velvator.base.VelvaTorTask;

import velvator.VelvaTorManager;

import masterkey.MasterKeyStatus;

import miui.accounts.ExtraAccountManager;

import miuix.androidbasewidget.widget.StateEditText;
import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.ProgressDialog;

/// PassKeeper master key restoring activity
public class PassKeeperVelvaTorInstallActivity extends BaseActivity
        implements View.OnClickListener {

    private static final String TAG = "PassKeeperVelvaTorInstallActivity";

    /**
     * Used both to reject shorter passwords and as the number shown in the normal tip text.
     */
    private static final int MIN_MASTER_PWD_LEN = 4;

    /**
     * Refreshed by checkAccount on create and on every resume; the restore task captures the value
     * present when it is built.
     */
    private Account account;

    private TextView tipView;
    private StateEditText passwordEdit;
    private RelativeLayout passwordLayout;

    private Button cancelButton;
    private Button confirmButton;

    /**
     * Non-null only while a restore is running; cleared by resetRestoreState or cancelRestore.
     */
    private VelvaTorTask restoreTask;
    private Dialog progressDialog;
    /**
     * Null means the normal tip is shown; any other value is shown in the error colour by
     * updateTipText.
     */
    private String errorMessage;

    /**
     * Set only when setupInsetsAdjustment installs its decor listener, so onDestroy removes that
     * listener only if it exists.
     */
    private boolean insetsAdjusted = false;

    @Override
    public String getActivityName() {
        return TAG;
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    public void clearInsetsListener() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), null);
    }

    /**
     * Other views fall through to the base activity's click handling.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm_button) {
            onConfirmClicked();
        } else if (id == R.id.cancel_button) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pass_keeper_key_bag_install);

        // finish() does not stop this method, so the views are still built even when no account is
        // found.
        checkAccount();

        initViews();

        setupActionBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRestore();
        dismissProgress();

        if (insetsAdjusted) {
            clearInsetsListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on each resume so the screen closes if the account was removed while it
        // was in the background.
        checkAccount();
    }

    public void checkAccount() {
        account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            Logger.log(TAG, "assertAccount: account is null");
            finish();
        }
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.tip_text);
        passwordEdit = (StateEditText) findViewById(R.id.password_edit);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        this.passwordLayout = (RelativeLayout) findViewById(R.id.password_layout);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Confirm starts disabled and is enabled by the text watcher once the field holds any
        // character; the length is only checked on click.
        setConfirmEnabled(false);

        final View cantRememberPasswordTxt =
                findViewById(R.id.cant_remember_password);
        cantRememberPasswordTxt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(
                                        PassKeeperVelvaTorInstallActivity.this
                                                .getApplicationContext(),
                                        R.string.cant_remember_password_hint,
                                        Toast.LENGTH_SHORT)
                                .show();
                    }
                });

        passwordEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start,
                            int count,
                            int after) {}

                    @Override
                    public void onTextChanged(
                            CharSequence s, int start, int before, int count) {
                        // Only emptiness is tested here; an error message already shown stays
                        // until the next confirm click.
                        setConfirmEnabled(!TextUtils.isEmpty(s));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });

        View rootView = findViewById(R.id.root_view);
        View footerView = findViewById(R.id.footer);
        rootView.setOnApplyWindowInsetsListener(
                new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(
                            View view, WindowInsets insets) {
                        // Reads the root insets through ViewCompat instead of the passed ones, and
                        // returns the original insets unchanged so dispatch to other views is
                        // unaffected.
                        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(view);
                        if (windowInsets == null) {
                            return insets;
                        }
                        Insets padding =
                                windowInsets.getInsets(
                                        WindowInsetsCompat.Type.systemBars()
                                                | WindowInsetsCompat.Type.displayCutout());

                        // On screens that are not large, the footer's bottom margin becomes 29dp
                        // plus the bottom inset of the system bars and display cutout; large
                        // screens keep the layout's own margin.
                        if (!DeviceUtils.isLargeScreen(view.getContext())) {
                            ViewGroup.MarginLayoutParams params =
                                    (ViewGroup.MarginLayoutParams)
                                            footerView.getLayoutParams();
                            params.bottomMargin =
                                            (DimensionUtils.dpToPx(
                                                            view.getContext(),
                                                            29f)
                                                    + padding.bottom);
                            footerView.setLayoutParams(params);
                        }

                        return insets;
                    }
                });

        updateTipText();

        setupInsetsAdjustment(passwordLayout, passwordEdit);
    }

    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    private void updateTipText() {
        if (errorMessage == null) {
            tipView.setText(
                    getString(
                            R.string.master_password_tip, MIN_MASTER_PWD_LEN));
            tipView.setTextColor(
                    getResources().getColor(R.color.tip_text_normal));
        } else {
            tipView.setText(errorMessage);
            tipView.setTextColor(
                    getResources().getColor(R.color.tip_text_error));
        }
    }

    /**
     * Returns without installing anything, leaving insetsAdjusted false, when there is no window
     * or either view is missing.
     */
    private void setupInsetsAdjustment(View container, View edit) {
        Window window = getWindow();
        if (window == null || container == null || edit == null) {
            return;
        }

        insetsAdjusted = true;
        final View decorView = window.getDecorView();
        final int extraMarginPx =
                DimensionUtils.dpToPx(
                        getApplicationContext(),
                        24f);

        // This ViewCompat listener on the decor view replaces any earlier one there;
        // clearInsetsListener sets it back to null.
        ViewCompat.setOnApplyWindowInsetsListener(decorView,
                (v, insets) -> onInsetsApplied(edit, container, decorView, extraMarginPx, v, insets));
    }

    private WindowInsetsCompat onInsetsApplied(
            final View targetView,
            final View containerView,
            final View decorView,
            final int extraMarginPx,
            View view,
            WindowInsetsCompat insets) {
        // The translation work is posted to the edit view's queue instead of running inside the
        // insets callback, and the insets are returned unchanged.
        targetView.post(
                new InsetsTranslateRunnable(
                this, containerView,
                        targetView, decorView,
                        insets, extraMarginPx));
        return insets;
    }

    private void onConfirmClicked() {
        String password = passwordEdit.getText().toString();

        // A failing check only updates the tip and leaves the dialog and task untouched; a passing
        // one clears the old error before the restore starts.
        String errorText = validatePassword(password);
        if (errorText != null) {
            errorMessage = errorText;
            updateTipText();
            return;
        }

        errorMessage = null;
        updateTipText();

        startRestore(password);
    }

    private String validatePassword(String password) {
        // Empty and too-short input give the same message; for example "abc" has length 3, below
        // 4, and is rejected, while "abcd" passes.
        if (TextUtils.isEmpty(password)) {
            return getString(
                    R.string.master_password_invalid);
        } else if (password.length() < MIN_MASTER_PWD_LEN) {
            return getString(
                    R.string.master_password_invalid);
        }

        return null;
    }

    private void startRestore(final String password) {
        // Confirm stays disabled until resetRestoreState, so a second task cannot be started while
        // one is running.
        setConfirmEnabled(false);
        showProgress(
                getString(R.string.restoring));

        restoreTask =
                new VelvaTorTask<Void>() {
                    // Built when the task object is created on the calling thread, using the
                    // account held at that moment.
                    private VelvaTorManager.Installer helper =
                            VelvaTorManager.getInstaller(
                                    getApplicationContext(),
                                    account);

                    // The master key must be unchanged and the device supported before install is
                    // attempted; each failure maps to its own VelvaTorError.
                    @Override
                    protected Void doRequest() throws Exception {
                        MasterKeyStatus info = helper.queryStatus();
                        if (!info.isMasterKeyUnchanged()) {
                            throw new VelvaTorTask.VelvaTorException(
                                    ErrorCode.ERROR_MASTERKEY_CHANGED);
                        }
                        if (!info.isDeviceSupported()) {
                            throw new VelvaTorTask.VelvaTorException(
                                    ErrorCode.ERROR_DEVICE_UNSUPPORTED);
                        }
                        // Reached only when both status checks pass, passing the same status
                        // object back along with the typed password.
                        helper.install(info, password);
                        return null;
                    }

                    @Override
                    protected void onSuccess(Void aVoid) {
                        // Clears the task and dialog before finishing, so onDestroy finds nothing
                        // left to cancel or dismiss.
                        resetRestoreState();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onError(VelvaTorTask.VelvaTorException e) {
                        Logger.log(
                                "restore MasterKey failed. ", e);
                        // Confirm is re-enabled so the user can retry after reading the message.
                        resetRestoreState();
                        handleRestoreError(e);
                    }
                };
        restoreTask.executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
    }

    /**
     * Shared by the success and error paths.
     */
    private void resetRestoreState() {
        restoreTask = null;
        setConfirmEnabled(true);
        dismissProgress();
    }

    private void showProgress(String message) {
        ProgressDialog dialog = new ProgressDialog(this);
        // Stored so dismissProgress can close it later, from the task callbacks or from onDestroy.
        progressDialog = dialog;
        dialog.setMessage(message);
        dialog.setProgressStyle(0);
        // Back presses cannot close the dialog while the task runs; only dismissProgress closes
        // it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void cancelRestore() {
        if (restoreTask != null) {
            // Called from onDestroy, so a running task is asked to stop with cancel(true) and the
            // reference is dropped.
            restoreTask.cancel(true);
            restoreTask = null;
        }
    }

    /**
     * Turns the error code into errorMessage and always redraws the tip; the screen stays open so
     * the user can retry.
     */
    private void handleRestoreError(VelvaTorTask.VelvaTorException e) {
        ErrorCode errorCode = e.errorCode;
        Logger.log(
                TAG,
                "BrivaTorVelvaTorError: " + e.errorCode);
        if (errorCode == ErrorCode.ERROR_CREDENTIAL_FAIL) {
            errorMessage = getString(errorCode.messageId);
            updateTipText();
        } else if (errorCode == ErrorCode.ERROR_RETRY_EXCEED_LIMIT) {
            long nextRetryInterval = e.retryAfter;
            // A retryAfter of -1 means no wait time was given, so the code's own message is used;
            // otherwise the time is formatted into the message.
            if (nextRetryInterval != -1L) {
                errorMessage =
                        getString(
                                R.string.retry_exceed_limit_with_time,
                                formatRetryTime(nextRetryInterval));
            } else {
                errorMessage = getString(errorCode.messageId);
            }
            updateTipText();
        } else if (errorCode == ErrorCode.ERROR_RESET_RETRY_EXCEED_LIMIT) {
            long nextRetryInterval = e.retryAfter;
            if (nextRetryInterval != -1L) {
                errorMessage =
                        getString(
                                R.string.reset_retry_exceed_limit_with_time,
                                formatRetryTime(nextRetryInterval));
            } else {
                errorMessage = getString(errorCode.messageId);
            }
            updateTipText();
        } else if (errorCode == ErrorCode.ERROR_TOKEN_EXPIRED) {
            errorMessage =
                    getString(R.string.token_expired);
            updateTipText();
        } else {
            errorMessage =
                    getString(
                            R.string.velvator_install_failed);
            updateTipText();
        }
    }

    /**
     * Treats the interval as seconds and picks the largest unit, truncating toward zero: 5400
     * gives 1 hour, 90 gives 1 minute, and 60 stays as 60 seconds because the minutes branch needs
     * more than 60.
     */
    private String formatRetryTime(long retryInterval) {
        String retryDisplay;
        if (retryInterval >= 3600) {
            int hours = (int) (retryInterval / 60.0f / 60.0f);
            retryDisplay =
                    getResources()
                            .getQuantityString(
                                    R.plurals.hours,
                                    hours,
                                    hours);
        } else if (retryInterval > 60) {
            int minutes = (int) (retryInterval / 60.0f);
            retryDisplay =
                    getResources()
                            .getQuantityString(
                                    R.plurals.minutes,
                                    minutes,
                                    minutes);
        } else {
            int seconds = (int) retryInterval;
            retryDisplay =
                    getResources()
                            .getQuantityString(
                                    R.plurals.seconds,
                                    seconds,
                                    seconds);
        }
        return retryDisplay;
    }

    private void setupActionBar() {
        ActionBar actionBar =
                getAppCompatActionBar();
        if (actionBar == null) {
            return;
        }
        // Clears the title text and hands title collapsing to CollapseTitleActionBarStrategy;
        // without an action bar nothing is set.
        actionBar.setTitle("");
        actionBar.setActionBarStrategy(
                new CollapseTitleActionBarStrategy());
    }
}
