/*
 * Confirmation screen that reports RESULT_OK or RESULT_CANCELED to its caller about leaving the
 * account. Each onResume finishes at once with RESULT_OK when no account is logged in. Otherwise
 * it builds the dialog on the first resume or shows it again, so returning from the settings
 * screen opened by the neutral button brings the question back.
 */
package com.miui.cloudservice.keychain.ui.activity;

import common.ActivityStats;
import common.ConfirmDialogBuilder;

import account.AccountHelper;

import android.content.DialogInterface;
import android.content.Intent;

import com.miui.cloudservice.R;

import keychainbase.BaseKeychainActivity;

import miuix.appcompat.app.AlertDialog;

public class ExitAccountActivity extends BaseKeychainActivity {
    /**
     * Kept across resumes so each activity instance builds only one dialog.
     */
    private miuix.appcompat.app.AlertDialog confirmDialog;

    @Override
    protected void attachStats(String activityName, ActivityStats.Callback activityStatsContext) {
        // Whatever name is passed in, this screen reports under a fixed stats id.
        super.attachStats("600.22.0.1.37420", activityStatsContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AccountHelper.isLoggedIn(this)) {
            setResult(RESULT_OK);
            finish();
        } else if (confirmDialog == null) {
            showExitDialog();
        } else if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void showExitDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitle(R.string.exitAccountTitle);
        builder.setStatsInfo("e2ee_exit_account_dialog", "600.22.0.1.37421", null);
        builder.setMessage(R.string.exitAccountMessage);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setPositiveButton(R.string.exitAccountConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setResult(RESULT_OK);
                finish();
            }
        });
        // Opens the E2EE settings with this screen as source and leaves the activity running, so
        // the next onResume checks login and reshows the dialog.
        builder.setNeutralButton(R.string.exitAccountSettings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ExitAccountActivity.this, E2EESettingActivity.class);
                intent.putExtra("key_added_enter_source", "ExitAccountActivity");
                startActivity(intent);
            }
        });
        confirmDialog = builder.create();
        // Not cancelable, so back cannot close it and only the buttons end it.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }
}
