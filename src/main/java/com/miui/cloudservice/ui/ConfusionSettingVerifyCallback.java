/*
 * Handles the result of an account password check on the confusion setting screen. A true
 * KEY_BOOLEAN_RESULT starts device deletion and advances the host activity. A false result shows a
 * wrong-password toast, and authenticator or I/O failures show a busy-or-network toast.
 */
package com.miui.cloudservice.ui;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.miui.cloudservice.R;

import java.io.IOException;

class ConfusionSettingVerifyCallback implements AccountManagerCallback<Bundle> {

    /**
     * Supplies strings, the host activity for toasts and the deletion step; the host must be a
     * BrivaTorConfusionActivity or the cast in run fails.
     */
    final BrivaTorConfusionSettingFragment fragment;

    ConfusionSettingVerifyCallback(BrivaTorConfusionSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> result) {
        try {
            Bundle bundle = result.getResult();
            boolean verified = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            if (verified) {
                fragment.startDeleteDevice();
                ((BrivaTorConfusionActivity) fragment.hostActivity).goNext();
            } else {
                String error = fragment.getString(R.string.brivator_confusion_setting_password_error);
                Toast.makeText(fragment.hostActivity, error, Toast.LENGTH_SHORT).show();
                Log.v("BrivaTorConfusionSettingFragment", "verified fail");
            }
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
            showVerifyError();
        } catch (IOException e) {
            e.printStackTrace();
            showVerifyError();
        }
    }

    private void showVerifyError() {
        Toast.makeText(fragment.hostActivity, R.string.system_busy_or_network_error, Toast.LENGTH_SHORT).show();
    }
}
