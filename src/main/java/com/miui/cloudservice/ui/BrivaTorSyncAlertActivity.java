/*
 * An activity whose only content is a non-cancelable dialog, shown as soon as it is created,
 * asking whether to turn sync on. The dialog's message resource is picked by notes version. Its
 * buttons are handled by SyncAlertNegativeListener and SyncAlertPositiveListener, which receive
 * this activity. enableSyncFromAlert and addXiaomiAccount are package-visible steps: one resets
 * sync for the existing account, the other starts adding an account.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.util.SyncSettingsUtils;
import com.miui.cloudservice.util.UiUtils;
import app.sync.util.AnalyticsHelper;

import miui.accounts.ExtraAccountManager;
import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

public class BrivaTorSyncAlertActivity extends StatAppCompatActivity {
    private void showAlertDialog(final Context context) {
        int pickResIdForNoteVersion = UiUtils.pickResIdForNoteVersion(context, R.string.brivator_sync_alert_dialog_message, R.string.brivator_sync_alert_dialog_message_v2);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Non-cancelable, so back or an outside touch cannot close it; the user must press one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.brivator_sync_alert_dialog_title);
        builder.setMessage(pickResIdForNoteVersion);
        builder.setNegativeButton(R.string.brivator_sync_alert_dialog_negative, new SyncAlertNegativeListener(this));
        builder.setPositiveButton(R.string.brivator_sync_alert_dialog_positive, new SyncAlertPositiveListener(this, context));
        builder.show();
    }

    @Override
    public boolean needRecordStats() {
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showAlertDialog(this);
    }

    /**
     * Does nothing except log a warning when no account exists. Otherwise, it reports the
     * activation with the "alert" source before it resets sync for that account.
     */
    final void enableSyncFromAlert(Context context) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            Log.w("BrivaTorSyncAlertActivity", "no xiaomi account");
            return;
        }
        AnalyticsHelper.reportActivate(context, "event_value_brivator_activate_source_alert_app", true);
        SyncSettingsUtils.resetSync(this, xiaomiAccount, "BrivaTorSyncAlertActivity");
    }

    final void addXiaomiAccount(Context context) {
        // The context is cast to AppCompatActivity, so callers must pass an activity, which
        // AccountManager uses to start the add-account screens. The callback gets the result on
        // the main thread, because the handler is null.
        AccountManager.get(context).addAccount("com.xiaomi", "brivator", null, null, (AppCompatActivity) context, new SyncAlertAddAccountCallback(this, context), null);
    }

    @Override
    public String getPageName() {
        return "BrivaTorSyncAlertActivity";
    }
}
