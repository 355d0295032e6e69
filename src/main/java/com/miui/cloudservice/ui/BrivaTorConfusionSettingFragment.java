/*
 * Shows a password form for the account displayed by the host activity. Confirming sends the typed
 * password to AccountManager for verification. Cancelling reposts the confusion notification and
 * closes the host. startDeleteDevice removes the host's device binding on a background thread.
 * Every method casts hostActivity to BrivaTorConfusionActivity, so any other host causes a
 * ClassCastException.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sync.ConfusionHelper;
import com.miui.cloudservice.util.CloudHelper;

import miui.accounts.ExtraAccountManager;

public class BrivaTorConfusionSettingFragment extends BrivaTorConfusionBaseFragment {
    /**
     * Reads the device id from the host at call time and hands it to DeleteDeviceTask, so
     * ConfusionHelper.deleteBindedDevice runs off the main thread; its outcome is only logged.
     */
    final void startDeleteDevice() {
        String deviceId = ((BrivaTorConfusionActivity) this.hostActivity).getConfusionDeviceId();
        new DeleteDeviceTask(this.hostActivity, deviceId).execute(new Void[0]);
    }

    @Override
    protected String getStatPageName() {
        return "BrivaTorConfusionSettingFragment";
    }

    @Override
    protected void onNegativeClick(Button button) {
        super.onNegativeClick(button);
        // The host's current step, user id, device id, model and model text are read here, before
        // finish() closes the host, so the posted notification carries the same state.
        int step = ((BrivaTorConfusionActivity) this.hostActivity).getStep();
        String userId = ((BrivaTorConfusionActivity) this.hostActivity).getConfusionUserId();
        String deviceId = ((BrivaTorConfusionActivity) this.hostActivity).getConfusionDeviceId();
        String model = ((BrivaTorConfusionActivity) this.hostActivity).getModel();
        BrivaTorConfusionActivity.postConfusionNotification(this.hostActivity, step, userId, deviceId, model, ((BrivaTorConfusionActivity) this.hostActivity).getModelText());
        this.hostActivity.finish();
    }

    @Override
    protected void onPositiveClick(Button button) {
        super.onPositiveClick(button);
        // The password is checked against the Xiaomi account through confirmCredentials, with the
        // service id and password passed in the options bundle; ConfusionSettingVerifyCallback
        // receives the outcome, and the null handler means that callback is delivered on the main
        // thread.
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(this.hostActivity);
        String password = this.passwordInput.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("service_id", "brivator");
        bundle.putString("password", password);
        AccountManager.get(this.hostActivity).confirmCredentials(xiaomiAccount, bundle, this.hostActivity, new ConfusionSettingVerifyCallback(this), null);
    }

    @Override
    protected void updateContent() {
        super.updateContent();
        this.titleView.setText(R.string.brivator_confusion_setting_title);
        this.questionView.setText(R.string.brivator_confusion_setting_question);
        // The hint is hidden and the login form is shown.
        this.hintView.setVisibility(View.GONE);
        this.loginLayout.setVisibility(View.VISIBLE);
        // The label string is joined directly to the account name, so any separator has to be part
        // of the string resource.
        this.accountNameView.setText(getString(R.string.brivator_confusion_account_name) + CloudHelper.getAccountName(this.hostActivity));
        this.iconView.setImageResource(R.drawable.ic_device_green);
        this.negativeButton.setText(R.string.brivator_confusion_cancel);
        this.positiveButton.setText(R.string.brivator_confusion_ok);
    }

    private class DeleteDeviceTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String deviceId;

        public DeleteDeviceTask(Context context, String deviceId) {
            this.context = context;
            this.deviceId = deviceId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // deleteBindedDevice reports success as a boolean, but the task returns null either
            // way, so nothing reaches the UI.
            if (ConfusionHelper.deleteBindedDevice(this.context, this.deviceId)) {
                Log.v("BrivaTorConfusionSettingFragment", "delete device success");
            } else {
                Log.v("BrivaTorConfusionSettingFragment", "delete device fail");
            }
            return null;
        }
    }
}
