/*
 * Routes to the autofill sync settings once the Xiaomi account is known to support the feature.
 * With no account it shows a login toast and finishes. With support already reported it schedules
 * the query job and opens settings. Otherwise ServerKeyInfoTask refreshes support on the velvator
 * executor behind a progress dialog the user cannot cancel. Success leads to onAccountChecked and
 * an error leads to showErrorAndFinish; both close that dialog first. onDestroy cancels the task
 * and closes the dialog.
 */
package com.miui.cloudservice.velvator.autofill;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.miui.cloudservice.R;
import com.miui.cloudservice.security.VelvaTorSupport;
import com.miui.cloudservice.velvator.base.VelvaTorExecutors;
import com.miui.cloudservice.velvator.base.VelvaTorTask;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.ProgressDialog;

public class PhoneManagerRouteFragment extends AutoFillSyncBaseActivity {
    private ServerKeyInfoTask keyInfoTask;
    private ProgressDialog loadingDialog;

    /**
     * Holds the application context and only a weak reference to the fragment, so a pending
     * request does not keep the fragment alive; callbacks do nothing once it is gone.
     */
    private static class ServerKeyInfoTask extends VelvaTorTask<Boolean> {
        private Account account;
        private Context context;
        private WeakReference<PhoneManagerRouteFragment> fragmentRef;

        public ServerKeyInfoTask(Context context, Account account, PhoneManagerRouteFragment phoneManagerRouteFragment) {
            this.context = context.getApplicationContext();
            this.account = account;
            this.fragmentRef = new WeakReference<>(phoneManagerRouteFragment);
        }

        @Override
        protected Boolean doRequest() throws Exception {
            // The returned Boolean is not read in onSuccess; support is checked again through
            // isSupported in onAccountChecked.
            return VelvaTorSupport.refreshSupported(this.context, this.account);
        }

        @Override
        protected void onSuccess(Boolean result) {
            PhoneManagerRouteFragment phoneManagerRouteFragment = this.fragmentRef.get();
            if (phoneManagerRouteFragment != null) {
                phoneManagerRouteFragment.onAccountChecked(this.account);
            }
        }

        @Override
        protected void onError(VelvaTorTask.VelvaTorException velvaTorException) {
            PhoneManagerRouteFragment phoneManagerRouteFragment = this.fragmentRef.get();
            if (phoneManagerRouteFragment != null) {
                // The error code supplies a string resource id, which showErrorAndFinish turns
                // into the toast text.
                phoneManagerRouteFragment.showErrorAndFinish(velvaTorException.errorCode.messageId);
            }
        }
    }

    private void onAccountChecked(Account account) {
        dismissLoadingDialog();
        Activity activity = getActivity();
        // If the refresh still leaves the account unsupported, an error_unsupported toast is shown
        // and the activity finishes.
        if (VelvaTorSupport.isSupported(activity, account)) {
            openSyncSettings(account);
        } else {
            Toast.makeText(activity.getApplicationContext(), R.string.error_unsupported, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    private void startKeyInfoTask(Account account) {
        showLoadingDialog();
        this.keyInfoTask = new ServerKeyInfoTask(getActivity(), account, this);
        // Runs on the shared velvator executor, not the default serial AsyncTask one.
        this.keyInfoTask.executeOnExecutor(VelvaTorExecutors.getExecutor(), new Void[0]);
    }

    private void cancelKeyInfoTask() {
        // cancel(true) may interrupt a request in progress; clearing the field makes a second call
        // do nothing.
        AsyncTask asyncTask = this.keyInfoTask;
        if (asyncTask != null) {
            asyncTask.cancel(true);
            this.keyInfoTask = null;
        }
    }

    private void dismissLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    private void showLoadingDialog() {
        this.loadingDialog = new ProgressDialog(getActivity());
        this.loadingDialog.setMessage(getString(R.string.loading_server_key_info));
        this.loadingDialog.setProgressStyle(0);
        // Not cancelable, so the dialog closes only through dismissLoadingDialog when the task
        // reports back or the fragment is destroyed.
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Activity activity = getActivity();
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(activity);
        if (xiaomiAccount == null) {
            Toast.makeText(activity.getApplicationContext(), R.string.sync_page_autofill_login, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else if (VelvaTorSupport.isSupported(activity, xiaomiAccount)) {
            // Unlike AutoFillRouteFragment, the query job is scheduled here only when support is
            // already reported.
            scheduleQueryJob();
            openSyncSettings(xiaomiAccount);
        } else {
            startKeyInfoTask(xiaomiAccount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelKeyInfoTask();
        dismissLoadingDialog();
    }

    /**
     * i is a string resource id, resolved through the activity before the toast is shown.
     */
    private void showErrorAndFinish(int i) {
        dismissLoadingDialog();
        Activity activity = getActivity();
        Toast.makeText(activity.getApplicationContext(), activity.getString(i), Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    protected String getStatPageName() {
        return PhoneManagerRouteFragment.class.getName();
    }
}
