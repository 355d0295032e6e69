/*
 * Shows a non-cancelable dialog asking the user to turn on the lock screen, then chains activity
 * results. A positive result for request 0 starts DeviceVerifyActivity with the login action as
 * request 1. That activity's result code is then passed straight back to this activity's caller.
 * Cancel finishes the activity, and confirm hands off to ActivityUtils.openLockScreenSettings.
 */
package com.miui.cloudservice.ui.deviceVerify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import c9.LogUtils;

import com.miui.cloudservice.R;

import e5.BaseActivity;

import miuix.appcompat.app.AlertDialog;

import z5.ActivityUtils;

public class DeviceVerifyTranslucentActivity extends BaseActivity {
    private AlertDialog dialog;

    /**
     * Clears the field only when the dialog is showing, so a dialog that is already hidden keeps
     * its reference.
     */
    private void dismissDialog() {
        AlertDialog currentDialog = dialog;
        if (currentDialog != null && currentDialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showDialog() {
        dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.e2ee_tip_lockscreen_open_title)
                        .setMessage(R.string.verify_dialog_open_lockscreen)
                        .setNegativeButton(
                                R.string.button_cancel,
                                (dialogInterface, i) -> {
                                    onCancelClicked(dialogInterface, i);
                                })
                        .setPositiveButton(
                                R.string.e2ee_tip_lockscreen_open_button,
                                (dialogInterface, i) -> {
                                    onConfirmClicked(dialogInterface, i);
                                })
                        .create();
        // Back presses and outside touches cannot close it; the user must pick a button.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtils.i("DeviceVerifyTranslucent", "onActivityResult:" + resultCode + ",requestCode:" + requestCode);
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Intent verifyIntent = new Intent();
                // Extra 5 and the login action are passed unchanged to DeviceVerifyActivity.
                verifyIntent.putExtra("com.brivator.Extra.OPEN_OTHER_FRAGMENT", 5);
                verifyIntent.setClass(this, DeviceVerifyActivity.class);
                verifyIntent.setAction("com.brivator.e2ee.action.ACCOUNT_LOGIN");
                startActivityForResult(verifyIntent, 1);
                return;
            }
            // Any non-OK result for request 0 ends the activity without setting a result.
            finish();
            return;
        }
        // Request codes other than 0 and 1 are ignored.
        if (requestCode != 1) {
            return;
        }
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the activity is destroyed.
        dismissDialog();
    }

    private void onCancelClicked(DialogInterface dialogInterface, int which) {
        finish();
    }

    private void onConfirmClicked(DialogInterface dialogInterface, int which) {
        ActivityUtils.openLockScreenSettings(this);
    }

    @Override
    public String getActivityName() {
        return "DeviceVerifyTranslucent";
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }
}
