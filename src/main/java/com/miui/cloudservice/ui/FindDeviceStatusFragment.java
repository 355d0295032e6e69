/*
 * Drives a find-device settings screen: a main switch plus two locate options, kept in step with
 * the stored find-device status. A change to the main switch shows a confirm dialog. Credential
 * checks launched by verifyCredentials return through onActivityResult with their request code,
 * and from there FindDeviceToggleTask turns the feature on or off in the background behind a
 * non-cancelable progress dialog. The checkboxes are never updated by the framework. refreshStatus
 * rewrites them from stored state, both at start and whenever the status-changed broadcast
 * arrives. At most one toggle task, one progress dialog and one account future exist at a time,
 * and onDestroy cancels or dismisses whichever are still pending.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import cloud.finddevice.locate.settings.LocateSettings;

import com.miui.cloudservice.R;
import com.miui.cloudservice.finddevice.FindDeviceNotifications;
import com.miui.cloudservice.finddevice.FindDevicePermissionDeclareActivity;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.ui.preference.HeaderFooterWrapperPreference;
import com.miui.cloudservice.util.AccountUtils;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.UiUtils;

import java.io.IOException;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.os.Build;

public class FindDeviceStatusFragment extends StatPreferenceFragment implements Preference.OnPreferenceChangeListener {
    private PreferenceCategory permissionCategory;
    /**
     * Non-null only while a toggle runs; FindDeviceToggleTask.onPostExecute clears it so the next
     * start passes the guard.
     */
    private AsyncTask<Void, Void, Boolean> openCloseTask;
    /**
     * Pending confirmCredentials call; ConfirmCredentialsCallback treats a null here as "fragment
     * destroyed, ignore the result".
     */
    private AccountManagerFuture<Bundle> accountFuture;
    private CheckBoxPreference findDeviceSwitch;
    private CheckBoxPreference lowBatterySwitch;
    private CheckBoxPreference powerOffSwitch;
    private miuix.appcompat.app.ProgressDialog progressDialog;
    miuix.appcompat.app.AlertDialog alertDialog;
    private FindDevicePromptView promptController;
    private BroadcastReceiver statusReceiver;
    /**
     * True while a credential screen launched for result is up; saved across recreation so
     * initPreferences can keep the switches disabled until onActivityResult arrives.
     */
    private boolean waitingForResult;

    public static FindDeviceStatusFragment newInstance() {
        return new FindDeviceStatusFragment();
    }

    /**
     * Needs the preference tree from onCreatePreferences, which is why onCreate calls it before
     * refreshStatus.
     */
    private void initPreferences() {
        this.findDeviceSwitch = (CheckBoxPreference) this.findPreference("findDeviceStatus");
        this.lowBatterySwitch = (CheckBoxPreference) this.findPreference("lowBatteryLocate");
        this.powerOffSwitch = (CheckBoxPreference) this.findPreference("powerOffLocate");
        this.permissionCategory = (PreferenceCategory) this.findPreference("findDevicePermission");
        HeaderFooterWrapperPreference prompt = (HeaderFooterWrapperPreference) this.findPreference("findDevicePrompt");
        this.promptController = new FindDevicePromptView(this.hostActivity);
        prompt.addView(this.promptController);
        this.findDeviceSwitch.setTitle(Build.IS_TABLET ? R.string.find_device_status_title_pad : R.string.find_device_status_title_phone);
        this.findDeviceSwitch.setOnPreferenceChangeListener(this);
        this.lowBatterySwitch.setOnPreferenceChangeListener(this);
        this.powerOffSwitch.setOnPreferenceChangeListener(this);
        setPreferenceListener("privacyPolicy", new PrivacyPolicyClickListener(this));
        setPreferenceListener("permissionSettings", new PermissionDeclareClickListener(this));
        // Restores the disabled state after recreation; without it the user could toggle again
        // while the earlier confirm screen is still pending.
        if (this.waitingForResult) {
            this.setControlsEnabled(false);
        }
    }

    /**
     * Precondition: no toggle task or progress dialog may be active, so two open/close operations
     * can never overlap.
     */
    private void startCloseTask() {
        if (this.openCloseTask != null || this.progressDialog != null) {
            throw new IllegalArgumentException("mOpenCloseFindDeviceTask != null || mProgressDialog != null");
        }
        // The application context is handed to the task so the background work holds no reference
        // to the activity.
        this.openCloseTask = new FindDeviceToggleTask(this.hostActivity.getApplicationContext(), FindDeviceAction.CLOSE);
        this.openCloseTask.execute(new Void[0]);
        this.progressDialog = new miuix.appcompat.app.ProgressDialog(this.hostActivity);
        this.progressDialog.setMessage(this.getString(R.string.brivator_find_device_close_progress));
        this.progressDialog.setProgressStyle(0);
        // Not cancelable, so the screen stays blocked until onPostExecute dismisses the dialog.
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    private void startOpenTask() {
        if (this.openCloseTask != null || this.progressDialog != null) {
            throw new IllegalArgumentException("mOpenCloseFindDeviceTask != null || mProgressDialog != null");
        }
        this.openCloseTask = new FindDeviceToggleTask(this.hostActivity.getApplicationContext(), FindDeviceAction.OPEN);
        this.openCloseTask.execute(new Void[0]);
        this.progressDialog = new miuix.appcompat.app.ProgressDialog(this.hostActivity);
        this.progressDialog.setMessage(this.getString(R.string.brivator_find_device_guide_progress));
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; any status change broadcast in between
     * triggers refreshStatus through the receiver.
     */
    private void registerStatusReceiver() {
        this.statusReceiver = new FindDeviceStatusReceiver(this);
        this.hostActivity.registerReceiver(this.statusReceiver, new IntentFilter("com.xiaomi.finddevice.action.LAST_STATUS_CHANGED"));
    }

    private void unregisterStatusReceiver() {
        this.hostActivity.unregisterReceiver(this.statusReceiver);
        this.statusReceiver = null;
    }

    /**
     * Rebuilds every switch from stored state, never from what the user just tapped. A secondary
     * user always sees the main switch off and the options hidden. Otherwise the two locate
     * options are shown only when find-device is open and LocateSettings reports them available;
     * with the feature off they are hidden.
     */
    final void refreshStatus() {
        boolean isEnabled;
        if (!AccountUtils.isMainUser()) {
            this.findDeviceSwitch.setChecked(false);
            this.lowBatterySwitch.setVisible(false);
            this.powerOffSwitch.setVisible(false);
            this.promptController.setVisibility(View.GONE);
            return;
        }
        isEnabled = FindDeviceStatusManagerProvider.isLastStatusOpen(this.hostActivity);
        if (isEnabled) {
            this.findDeviceSwitch.setChecked(true);
            this.lowBatterySwitch.setChecked(LocateSettings.isLowBatteryLocateOn(this.hostActivity));
            this.lowBatterySwitch.setVisible(LocateSettings.isLocateOptionsAvailable(this.hostActivity));
            this.powerOffSwitch.setChecked(LocateSettings.isPowerOffLocateOn(this.hostActivity));
            this.powerOffSwitch.setVisible(LocateSettings.isLocateOptionsAvailable(this.hostActivity));
        } else {
            this.findDeviceSwitch.setChecked(false);
            this.lowBatterySwitch.setVisible(false);
            this.powerOffSwitch.setVisible(false);
        }
        // The permission category is only shown or hidden when the feature flag is set; otherwise
        // its visibility is left untouched.
        if (CloudHelper.isFeatureEnabled()) {
            this.permissionCategory.setVisible(isEnabled);
        }
        this.promptController.setOpenStatus(isEnabled);
    }

    /**
     * Dispatches on the request code passed to verifyCredentials or startActivityForResult. An OK
     * result for 48 starts the open task, for 64 the close task, and for 96 (the
     * permission-declare screen) the open confirm dialog. An OK for 80 finishes the host activity.
     * Paths that start work return early and leave the controls disabled; every other outcome,
     * including any cancel, falls through to re-enable them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean confirmed = false;
        // Cleared before the branches, so a restored fragment stops forcing the switches disabled.
        this.waitingForResult = false;
        if (requestCode == 48) {
            if (resultCode == Activity.RESULT_OK) {
                confirmed = true;
            }
            if (confirmed) {
                this.startOpenTask();
                return;
            }
        } else if (requestCode == 64) {
            if (resultCode == Activity.RESULT_OK) {
                confirmed = true;
            }
            if (confirmed) {
                this.startCloseTask();
                return;
            }
        } else if (requestCode == 80) {
            if (resultCode == Activity.RESULT_OK) {
                this.hostActivity.finish();
            }
        } else if (requestCode == 96 && resultCode == Activity.RESULT_OK) {
            this.toggleFindDevice(true);
            return;
        }
        this.setControlsEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.waitingForResult = savedInstanceState.getBoolean("key_waiting_result", false);
        }
        this.initPreferences();
        this.registerStatusReceiver();
        this.refreshStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running open/close call finish, but AsyncTask then skips
        // onPostExecute, so no UI is touched after destroy.
        if (this.openCloseTask != null) {
            this.openCloseTask.cancel(false);
            this.openCloseTask = null;
        }
        if (this.progressDialog != null) {
            UiUtils.dismissOnMainThread(this.progressDialog);
            this.progressDialog = null;
        }
        if (this.alertDialog != null) {
            UiUtils.dismissOnMainThread(this.alertDialog);
            this.alertDialog = null;
        }
        // Nulling the future also makes a late ConfirmCredentialsCallback return without acting.
        if (this.accountFuture != null) {
            this.accountFuture.cancel(false);
            this.accountFuture = null;
        }
        this.unregisterStatusReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_waiting_result", this.waitingForResult);
    }

    /**
     * Asks AccountManager to confirm the account's credentials and hands the outcome, tagged with
     * requestCode, to ConfirmCredentialsCallback. It throws if a check is already pending. With no
     * account present it simply re-enables the controls and stops.
     */
    final void verifyCredentials(int requestCode) {
        if (this.accountFuture != null) {
            throw new IllegalStateException("mAccountManagerFuture != null");
        }
        Account account = ExtraAccountManager.getXiaomiAccount(this.hostActivity);
        if (account == null) {
            this.setControlsEnabled(true);
            return;
        }
        Bundle options = new Bundle();
        options.putBoolean("verify_only", false);
        options.putString("service_id", "micloudfind");
        this.accountFuture = AccountManager.get(this.hostActivity).confirmCredentials(account, options, null, new ConfirmCredentialsCallback(requestCode), null);
    }

    final void setControlsEnabled(boolean enabled) {
        this.findDeviceSwitch.setEnabled(enabled);
        this.lowBatterySwitch.setEnabled(enabled);
        this.powerOffSwitch.setEnabled(enabled);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!AccountUtils.isMainUser()) {
            Toast.makeText(this.getActivity(), R.string.brivator_main_head_menu_finddevice_unavailable, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (this.findDeviceSwitch == preference) {
            // Turning on with the feature flag set first goes through the permission-declare
            // screen (request 96); only its OK result leads to the confirm dialog.
            if ((Boolean) newValue) {
                if (CloudHelper.isFeatureEnabled()) {
                    Intent intent = new Intent(this.hostActivity, FindDevicePermissionDeclareActivity.class);
                    intent.putExtra("intent_purpose", 0);
                    this.startActivityForResult(intent, 96);
                } else {
                    this.toggleFindDevice(true);
                }
            } else {
                this.toggleFindDevice(false);
            }
        } else if (this.lowBatterySwitch == preference) {
            // Locate options are written straight to LocateSettings; the refresh then reflects the
            // stored value.
            LocateSettings.setLowBatteryLocateOn(this.hostActivity, (Boolean) newValue);
            this.refreshStatus();
        } else if (this.powerOffSwitch == preference) {
            LocateSettings.setPowerOffLocateOn(this.hostActivity, (Boolean) newValue);
            this.refreshStatus();
        }
        return false;
    }

    /**
     * Disables the switches before the dialog so no further change can start until the flow ends
     * and something re-enables them.
     */
    private void toggleFindDevice(boolean open) {
        this.setControlsEnabled(false);
        if (open) {
            this.showConfirmDialog(FindDeviceAction.OPEN);
            StatReporter.recordEvent("category_finddevice", "key_brivator_finddevice_open_btn");
        } else {
            this.showConfirmDialog(FindDeviceAction.CLOSE);
            StatReporter.recordEvent("category_finddevice", "key_brivator_finddevice_close_btn");
        }
    }

    /**
     * The action picks all four strings. The same action is passed to both button listeners, so
     * they know which flow they belong to.
     */
    private void showConfirmDialog(FindDeviceAction action) {
        int titleId = action.equals(FindDeviceAction.OPEN) ? R.string.brivator_find_device_guide_alert_title : R.string.brivator_find_device_close_alert_title;
        int messageId = action.equals(FindDeviceAction.OPEN) ? R.string.brivator_find_device_guide_alert_content : R.string.brivator_find_device_close_alert_content;
        int positiveButtonId = action.equals(FindDeviceAction.OPEN) ? R.string.brivator_find_device_guide_alert_positive : R.string.brivator_find_device_close_alert_positive;
        int negativeButtonId = action.equals(FindDeviceAction.OPEN) ? R.string.brivator_find_device_guide_alert_negtive : R.string.brivator_find_device_close_alert_negtive;
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(this.hostActivity);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        // Not cancelable, so the dialog can only end through one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(positiveButtonId, new FindDevicePositiveClickListener(this, action));
        builder.setNegativeButton(negativeButtonId, new FindDeviceNegativeClickListener(this, action));
        // Kept in a field so onDestroy can dismiss it if the fragment goes away while it is
        // showing.
        this.alertDialog = builder.create();
        this.alertDialog.show();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The feature-enabled layout is the one refreshStatus expects to hold the permission
        // category it toggles.
        if (CloudHelper.isFeatureEnabled()) {
            this.setPreferencesFromResource(R.xml.find_device_status_preference_global, rootKey);
            return;
        }
        this.setPreferencesFromResource(R.xml.find_device_status_preference, rootKey);
    }

    @Override
    protected String getStatPageName() {
        return "BrivaTorFindDeviceStatusFragment";
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    enum FindDeviceAction {
        OPEN,
        CLOSE
    }

    /**
     * Runs the open or close call off the main thread and reports back on it. A failure leaves the
     * switches as refreshStatus last set them.
     */
    private class FindDeviceToggleTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final FindDeviceAction action;
        private Exception error;

        public FindDeviceToggleTask(Context context, FindDeviceAction action) {
            this.context = context;
            this.action = action;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The manager is obtained per run and released in finally, on success and on every
            // exception path.
            FindDeviceStatusManager manager = FindDeviceStatusManager.obtain(this.context);
            try {
                if (this.action == FindDeviceAction.OPEN) {
                    manager.open();
                    return true;
                }
                manager.close();
                return true;
            } catch (RemoteException e) {
                this.error = e;
                return false;
            } catch (InterruptedException e) {
                // Interruption is not reported as a failed toggle; it is rethrown unchecked.
                throw new RuntimeException(e);
            } catch (FindDeviceStatusManager.FindDeviceStatusManagerException e) {
                this.error = e;
                return false;
            } finally {
                manager.release();
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Clears the shared fields first so a later startOpenTask or startCloseTask passes its
            // guard.
            UiUtils.dismissOnMainThread(progressDialog);
            progressDialog = null;
            openCloseTask = null;
            if (!success) {
                // Only a RemoteException gets a toast, with ": RPC ERROR" appended to the message;
                // a status-manager failure just re-enables the controls.
                if (this.error instanceof RemoteException) {
                    String msg;
                    msg = this.action == FindDeviceAction.OPEN ? getString(R.string.brivator_find_device_open_fail) : getString(R.string.brivator_find_device_close_fail);
                    Toast.makeText(hostActivity.getApplicationContext(), msg + ": RPC ERROR", Toast.LENGTH_SHORT).show();
                }
                setControlsEnabled(true);
                return;
            }
            if (this.action == FindDeviceAction.OPEN) {
                // After a successful open, find-device notifications are dismissed before the
                // screen refreshes.
                FindDeviceNotifications.dismissNotifications(hostActivity);
            }
            setControlsEnabled(true);
            refreshStatus();
        }
    }

    /**
     * Turns the confirmCredentials result into a launch of the returned confirm screen under the
     * stored request code.
     */
    private class ConfirmCredentialsCallback implements AccountManagerCallback<Bundle> {
        private int requestCode;

        public ConfirmCredentialsCallback(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            // A null future field means onDestroy already ran, so the result is dropped.
            if (accountFuture == null) {
                return;
            }
            // Cleared before the result is read, so verifyCredentials may be called again whatever
            // the outcome.
            accountFuture = null;
            Intent intent = null;
            try {
                Bundle result = future.getResult();
                intent = (Intent) result.get(AccountManager.KEY_INTENT);
            } catch (OperationCanceledException e) {
                miui.cloud.common.XLogger.log(e);
            } catch (IOException e) {
                miui.cloud.common.XLogger.log(e);
            } catch (AuthenticatorException e) {
                miui.cloud.common.XLogger.log(e);
            }
            // No intent (canceled, I/O or authenticator error, or none in the result) re-enables
            // the switches instead of waiting for a result that will never come.
            if (intent != null) {
                waitingForResult = true;
                startActivityForResult(intent, this.requestCode);
            } else {
                setControlsEnabled(true);
            }
        }
    }
}
