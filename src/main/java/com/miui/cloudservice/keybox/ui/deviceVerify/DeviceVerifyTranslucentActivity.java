/*
 * Shows a non-cancelable prompt asking the user to verify the device. Confirming hands off to
 * DeviceVerifyHelper.startVerify. A successful result for request code 0 then opens
 * KeyBoxMainActivity with request_type createOrRecovery as request 1, and that request's result
 * code is passed back to this activity's caller before it finishes.
 */
package com.miui.cloudservice.keybox.ui.deviceVerify;

import base.BaseActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.keybox.KeyBoxMainActivity;

import miuix.appcompat.app.AlertDialog;

import logging.Logger;

import util.DeviceVerifyHelper;

public class DeviceVerifyTranslucentActivity extends BaseActivity {
    private AlertDialog dialog;

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onConfirmClicked(DialogInterface dialogInterface, int i) {
        DeviceVerifyHelper.startVerify(this);
    }

    private void showDialog() {
        dialog = new AlertDialog.Builder(this).setTitle(R.string.keyboxVerifyTitle).setMessage(R.string.keyboxVerifyMessage).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                onCancelClicked(dialogInterface, i);
            }
        }).setPositiveButton(R.string.keyboxVerifyConfirm, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                onConfirmClicked(dialogInterface, i);
            }
        }).create();
        // Back presses and outside taps do not close the dialog, so the only exits are its two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("DeviceVerifyTranslucent", "onActivityResult:" + resultCode + ",requestCode:" + requestCode);
        // Any non-OK result for request 0 finishes without setting a result; other request codes
        // are ignored.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Intent keyBoxIntent = new Intent();
                keyBoxIntent.putExtra("request_type", "createOrRecovery");
                keyBoxIntent.setClass(this, KeyBoxMainActivity.class);
                startActivityForResult(keyBoxIntent, 1);
                return;
            }
            finish();
        } else if (requestCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog does not outlive the activity's window.
        dismissDialog();
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }
}
