/*
 * Stands in front of KeyBoxMainActivity and makes sure a screen lock is set before the key-box
 * flow starts. For a createMasterKey request it first asks MasterKeyManager, in a background task
 * behind a loading dialog, whether a master key must be created. If none is needed it finishes
 * with RESULT_OK, on error it shows a toast and returns the error code, and only when creation is
 * needed does it go on. Every other request goes straight to the screen-lock check, which either
 * shows a dialog leading to lock-screen settings or forwards the original intent to
 * KeyBoxMainActivity and passes its result back.
 */
package com.miui.cloudservice.keybox;

import base.BaseActivity;

import common.ErrorAsyncTask;
import common.ServiceException;

import core.MasterKeyManager;

import dialogs.DialogFactory;

import error.ErrorCodes;

import com.miui.cloudservice.util.TaskExecutors;

import logging.Logger;

import remote.RemoteRequestException;

import security.LockScreenUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miui.cloudservice.R;

import miuix.appcompat.app.AlertDialog;

public class KeyBoxProxyActivity extends BaseActivity {
    private AlertDialog lockScreenDialog;
    private AlertDialog loadingDialog;

    private void checkScreenLock() {
        if (!LockScreenUtils.isLockScreenSet(this.getApplicationContext())) {
            this.showLockScreenDialog();
        } else {
            this.launchKeyBoxMain();
        }
    }

    private void dismissLockScreenDialog() {
        if (this.lockScreenDialog != null && this.lockScreenDialog.isShowing()) {
            this.lockScreenDialog.dismiss();
            this.lockScreenDialog = null;
        }
    }

    /**
     * Clearing the field lets showLoadingDialog build a new dialog the next time.
     */
    private void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Reuses the incoming intent, so every extra reaches KeyBoxMainActivity unchanged; only the
     * target class and action are replaced. Its result comes back under request code 1.
     */
    private void launchKeyBoxMain() {
        final Intent intent = this.getIntent();
        intent.setClass(this, KeyBoxMainActivity.class);
        intent.setAction("com.xiaomi.action.BRIVATOR_KEYBOX");
        this.startActivityForResult(intent, 1);
    }

    private void showLockScreenDialog() {
        final String message = this.getIntent().getStringExtra("open_screen_lock_message");
        // The dialog cannot be cancelled, so the user leaves it only through Cancel, which
        // finishes the proxy without setting a result, or through the button that opens
        // lock-screen settings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.lockScreenDialogTitle).setNegativeButton(R.string.cancel, (dialog, which) -> finish()).setPositiveButton(R.string.lockScreenDialogPositive, (dialog, which) -> LockScreenUtils.openLockScreenSettings(this));
        // A non-empty open_screen_lock_message from the caller replaces the default text.
        if (TextUtils.isEmpty(message)) {
            builder.setMessage(R.string.lockScreenDialogMessage);
        } else {
            builder.setMessage(message);
        }
        (this.lockScreenDialog = builder.create()).setCancelable(false);
        this.lockScreenDialog.show();
    }

    private void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = DialogFactory.createProgressDialog(this, this.getString(R.string.loadingMessage));
        }
        if (this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    /**
     * Request code 0 with RESULT_OK (-1) launches the main screen. Any other result, including the
     * main screen's own under request code 1, is handed back to the caller unchanged and the proxy
     * finishes.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug("KeyBoxProxyActivity", "onActivityResult:" + resultCode + ",requestCode:" + requestCode);
        if (requestCode == 0) {
            if (resultCode == -1) {
                this.launchKeyBoxMain();
                return;
            }
        }
        this.setResult(resultCode, intent);
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Only createMasterKey requests do the server check before the screen-lock check.
        if ("createMasterKey".equals(this.getIntent().getStringExtra("request_type"))) {
            new CreateMasterKeyTask(this).executeOnExecutor(TaskExecutors.primaryPool, new Void[0]);
        } else {
            this.checkScreenLock();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dismissLoadingDialog();
        this.dismissLockScreenDialog();
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    private class CreateMasterKeyTask extends ErrorAsyncTask {
        private Context appContext;

        public CreateMasterKeyTask(final Context context) {
            super();
            appContext = context.getApplicationContext();
        }

        /**
         * Returns whether a master key must be created, or null after recording a
         * RemoteRequestException or ServiceException; a null result sends handleResult into its
         * error branch.
         */
        protected Boolean runCreateMasterKey(final Void... array) {
            try {
                return new MasterKeyManager(this.appContext).needCreateMasterKey();
            } catch (final RemoteRequestException exception) {
                this.setError(exception);
            } catch (final ServiceException exception) {
                this.setError(exception);
            }
            return null;
        }

        protected void handleResult(final Boolean needCreate) {
            super.onPostExecute(needCreate);
            // Results that arrive after the activity is finishing or destroyed are dropped, so no
            // dialog or result is touched on an activity that is going away.
            if (KeyBoxProxyActivity.this.isFinishing() || KeyBoxProxyActivity.this.isDestroyed()) {
                return;
            }
            KeyBoxProxyActivity.this.dismissLoadingDialog();
            if (needCreate != null) {
                if (needCreate) {
                    KeyBoxProxyActivity.this.checkScreenLock();
                    return;
                }
                KeyBoxProxyActivity.this.setResult(RESULT_OK);
                KeyBoxProxyActivity.this.finish();
            } else {
                // Error branch: the result code comes from ErrorCodes, the exception message goes
                // in as an extra, and the toast text resource comes from getMessageResId for the
                // given key and default string.
                final int errorCode = ErrorCodes.getCode(error);
                final Intent putExtra = new Intent().putExtra("message", error.getMessage());
                final int messageResId = this.getMessageResId(this.appContext, "e2ee_enableCreateMasterKey", R.string.createMasterKeyErrorMessage);
                this.showToast(this.appContext, messageResId);
                KeyBoxProxyActivity.this.setResult(errorCode, putExtra);
                KeyBoxProxyActivity.this.finish();
            }
        }

        @Override
        protected void onPostExecute(final Object o) {
            // handleResult itself calls super.onPostExecute, so it is not called here as well.
            this.handleResult((Boolean)o);
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is up before the background check starts, and handleResult takes
            // it down.
            super.onPreExecute();
            KeyBoxProxyActivity.this.showLoadingDialog();
        }

        @Override
        protected Object doInBackground(final Object[] array) {
            return this.runCreateMasterKey((Void[]) array);
        }
    }
}
