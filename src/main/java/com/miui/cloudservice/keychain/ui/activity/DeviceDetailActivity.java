/*
 * Shows one device, received as a parcelable "device_info" extra, and lets the user delete it from
 * the account. The delete button starts a DeleteDeviceTask on the thread pool while a progress
 * dialog that cannot be cancelled is shown. On success the screen finishes with RESULT_OK. If the
 * task reports an invalid token, the screen asks AccountManager to confirm credentials, launches
 * the returned intent with request code 272, and reruns the delete when onActivityResult sees
 * success. The passwordConfirmed flag survives recreation through the saved instance state, which
 * restarts the delete. onDestroy cancels the pending confirm request and the running task.
 */
package com.miui.cloudservice.keychain.ui.activity;

import common.ActivityStats;

import logging.Logger;

import uiutil.InsetHelper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.cloudservice.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import com.squareup.picasso.Picasso;

import keychainbase.BaseKeychainActivity;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.ProgressDialog;

public class DeviceDetailActivity extends BaseKeychainActivity {
    private devices.DeviceInfo deviceInfo;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView detailView;
    private Button deleteButton;
    private ProgressDialog progressDialog;
    /**
     * Holds the pending confirmCredentials request and is null when none is outstanding; the
     * callback compares itself against this value to spot requests that are stale.
     */
    private AccountManagerFuture confirmFuture;
    /**
     * Set once the credential screen returns success, and saved in the instance state so that a
     * recreated activity resumes the delete.
     */
    private boolean passwordConfirmed;
    private tasks.BaseDeviceTask deleteTask;

    @Override
    protected void attachStats(String activityName, ActivityStats.Callback activityStatsContext) {
        // The activityName argument is ignored and a fixed identifier is reported in its place.
        super.attachStats("600.19.0.1.37415", activityStatsContext);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.navigationBarColor));
        // Runs before anything reads deviceInfo. finish() on a missing extra does not stop
        // onCreate, so onCreate returns here when deviceInfo is null.
        loadDeviceInfo();
        if (deviceInfo == null) {
            return;
        }
        setupActionBarTitle();
        setContentView(R.layout.device_detail_layout);
        initViews();
        bindDeviceInfo();
        Log.i("DeviceDetailActivity", "onCreate called, " + icicle);
        // On recreation, a saved confirmed flag restarts the delete at once, so a delete that was
        // under way after password confirmation is retried without asking again.
        if (icicle != null) {
            passwordConfirmed = icicle.getBoolean("pwdConfirmed", false);
            if (passwordConfirmed) {
                startDeleteTask(deviceInfo.deviceId);
            }
        }
        setToolbarTitle(null);
        setupContent();
        setupListeners();
    }

    private void initViews() {
        iconView = findViewById(R.id.deviceIcon);
        titleView = findViewById(R.id.deviceTitle);
        subtitleView = findViewById(R.id.deviceName);
        detailView = findViewById(R.id.deviceDetail);
        deleteButton = findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDevice(DeviceDetailActivity.this, getDeviceInfo(DeviceDetailActivity.this).deviceId);
            }
        });
        // Back presses and outside touches cannot cancel the dialog, so it stays up until
        // DeleteDeviceTask.onResult or onDestroy dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.deleteDeviceProgress));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setEnableEnterAnim(false);
        progressDialog.setCancelable(false);
        InsetHelper.applyBottomInset(this.findViewById(R.id.contentContainer), deleteButton);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending confirm request and the delete task are cancelled so they do not carry on
        // for a destroyed activity; a dialog still showing at this point would leak its window, so
        // it is dismissed.
        if (confirmFuture != null) {
            confirmFuture.cancel(true);
            confirmFuture = null;
        }
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void loadDeviceInfo() {
        Intent intent = getIntent();
        this.deviceInfo = intent.getParcelableExtra("device_info");
        if (deviceInfo == null) {
            Logger.info("DeviceDetailActivity", "device info is null");
            finish();
        }
    }

    private void setupActionBarTitle() {
        miuix.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(deviceInfo.name);
        }
    }

    private void bindDeviceInfo() {
        // The alias is preferred over the name for both the title and the subtitle. Picasso loads
        // the icon only when the URL is non-empty, otherwise a bundled default is shown. An empty
        // model shows a default detail string.
        String displayName = deviceInfo.alias;
        if (TextUtils.isEmpty(displayName)) {
            displayName = deviceInfo.name;
        }
        if (!TextUtils.isEmpty(deviceInfo.iconUrl)) {
            Picasso.get().load(deviceInfo.iconUrl).into(iconView);
        } else {
            iconView.setImageResource(R.drawable.default_device_icon);
        }
        titleView.setText(displayName);
        subtitleView.setText(displayName);
        detailView.setText(TextUtils.isEmpty(deviceInfo.model) ? getApplicationContext().getString(R.string.deviceDetailDefault) : deviceInfo.model);
    }

    private void requestCredentialConfirm() {
        // Only one confirm request is kept: an earlier one is cancelled, and its callback then
        // returns early because it no longer matches the stored future.
        if (confirmFuture != null) {
            confirmFuture.cancel(false);
            confirmFuture = null;
            Logger.debug("already have confirm request , make it null .");
        }
        // With a null activity argument, AccountManager does not launch the confirm screen itself
        // but puts its intent in the result bundle under "intent". The callback then starts that
        // intent with request code 272, and the null handler makes the callback run on the main
        // thread.
        Bundle options = new Bundle();
        options.putString("service_id", "brivator");
        options.putBoolean("skip_login_pre_page", true);
        AccountManager accountManager = AccountManager.get(getApplicationContext());
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        confirmFuture = accountManager.confirmCredentials(account, options, null,
                this.new CredentialConfirmCallback(272), null);
    }

    private void startDeleteTask(String targetDeviceId) {
        // Any running delete is cancelled first, so at most one task belongs to this activity.
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing on
        // the serial executor.
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        deleteTask = new DeleteDeviceTask(this, targetDeviceId);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public static void startForResult(Activity activity, devices.DeviceInfo deviceInfo) {
        Intent intent = new Intent(activity, DeviceDetailActivity.class);
        intent.putExtra("device_info", deviceInfo);
        // The caller gets its answer under request code 5: RESULT_OK after a delete, or result
        // code 9 with the failed device id.
        activity.startActivityForResult(intent, 5);
    }

    /**
     * These static accessors let the nested task and callback classes reach the activity's private
     * state.
     */
    static devices.DeviceInfo getDeviceInfo(DeviceDetailActivity deviceDetailActivity) {
        return deviceDetailActivity.deviceInfo;
    }

    static ProgressDialog getProgressDialog(DeviceDetailActivity deviceDetailActivity) {
        return deviceDetailActivity.progressDialog;
    }

    static void setConfirmFuture(DeviceDetailActivity deviceDetailActivity, AccountManagerFuture accountManagerFuture) {
        deviceDetailActivity.confirmFuture = accountManagerFuture;
    }

    static void retryCredentialConfirm(DeviceDetailActivity deviceDetailActivity) {
        deviceDetailActivity.requestCredentialConfirm();
    }

    static void deleteDevice(DeviceDetailActivity deviceDetailActivity, String deviceId) {
        deviceDetailActivity.startDeleteTask(deviceId);
    }

    static AccountManagerFuture getConfirmFuture(DeviceDetailActivity deviceDetailActivity) {
        return deviceDetailActivity.confirmFuture;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Setting passwordConfirmed before the retry lets
        // onSaveInstanceState carry it across a recreation; any other result for request 272 is
        // only logged and leaves the device in place.
        if (requestCode == 272 && resultCode == -1) {
            Logger.info("DeviceDetailActivity", "confirm password success");
            String deviceId = deviceInfo.deviceId;
            passwordConfirmed = true;
            startDeleteTask(deviceId);
            return;
        }
        if (requestCode == 272) {
            Logger.info("DeviceDetailActivity", "confirm password cancelled");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        Logger.info("saveInstanceState, mPwdConfirmed is " + passwordConfirmed);
        state.putBoolean("pwdConfirmed", passwordConfirmed);
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    @Override
    public String getActivityName() {
        return "DeviceDetailActivity";
    }

    /**
     * The class is static and holds only a weak reference, so a running task does not keep a
     * finished activity alive; each callback does nothing once the activity has been collected.
     */
    private static class DeleteDeviceTask extends tasks.BaseDeviceTask {
        private final WeakReference activityRef;
        private final String deviceId;

        public DeleteDeviceTask(DeviceDetailActivity activity, String deviceId) {
            // The device id is passed to the base task as its only parameter and is also kept for
            // the failure result.
            super(activity, new String[] {deviceId});
            this.activityRef = new WeakReference(activity);
            this.deviceId = deviceId;
        }

        @Override
        protected void onPreExecute() {
            DeviceDetailActivity activity = (DeviceDetailActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            getProgressDialog(activity).show();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((results.TaskResult) result);
        }

        protected void onResult(results.TaskResult result) {
            DeviceDetailActivity activity = (DeviceDetailActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            getProgressDialog(activity).dismiss();
            // There are three outcomes. OK shows a toast naming the alias (or the name) and
            // finishes with RESULT_OK. TOKEN_INVALID asks for the password again, and
            // onActivityResult later reruns the delete. Anything else shows a failure toast and
            // finishes with result code 9, with the device id under "delete_failed_dev_id".
            if (result == results.TaskResult.OK) {
                String name = getDeviceInfo(activity).alias;
                if (TextUtils.isEmpty(name)) {
                    name = getDeviceInfo(activity).name;
                }
                Toast.makeText(activity, activity.getString(R.string.deleteDeviceSuccess, name), Toast.LENGTH_SHORT).show();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                return;
            }
            if (result == results.TaskResult.TOKEN_INVALID) {
                retryCredentialConfirm(activity);
                return;
            }
            Toast.makeText(activity, R.string.deleteDeviceFailed, Toast.LENGTH_SHORT).show();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("delete_failed_dev_id", deviceId);
            activity.setResult(9, resultIntent);
            activity.finish();
        }
    }

    /**
     * An inner class, so it can call startActivityForResult on the activity; the stored request
     * code comes back in onActivityResult.
     */
    private class CredentialConfirmCallback implements AccountManagerCallback {
        private final int requestCode;

        public CredentialConfirmCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture future) {
            // A stored future other than this one means this request was cancelled or superseded,
            // so it is ignored.
            if (getConfirmFuture(DeviceDetailActivity.this) != future) {
                return;
            }
            setConfirmFuture(DeviceDetailActivity.this, null);
            Intent intent = null;
            try {
                // Each of the three getResult exceptions is only logged; intent stays null, so
                // nothing is launched and the delete is not retried.
                Bundle result = (Bundle) future.getResult();
                intent = (Intent) result.get("intent");
            } catch (OperationCanceledException e) {
                Logger.error(e);
            } catch (IOException e) {
                Logger.error(e);
            } catch (AuthenticatorException e) {
                Logger.error(e);
            }
            if (intent != null) {
                startActivityForResult(intent, requestCode);
            }
        }
    }
}
