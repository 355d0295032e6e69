/*
 * Decides on launch whether to prompt the signed-in Xiaomi account to turn on autofill sync.
 * onCreate finishes the host activity when there is no account or VelvaTorSupport reports no
 * support. Otherwise handleAccount finishes it when autofill sync is already on or the prompt was
 * turned off for this account. Only in the remaining case does it show the prompt, whose buttons
 * go to RouteConfirmListener and RouteCancelListener.
 */
package com.miui.cloudservice.velvator.autofill;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.miui.cloudservice.R;
import com.miui.cloudservice.security.VelvaTorSupport;
import com.miui.cloudservice.util.SyncEnabledChecker;

import miui.accounts.ExtraAccountManager;

import miuix.appcompat.app.AlertDialog;

public class AutoFillRouteFragment extends AutoFillSyncBaseActivity {
    /**
     * Set by showRemindDialog and cleared by dismissRemindDialog, so onDestroy can close a prompt
     * that is still open.
     */
    AlertDialog dialog;

    private void showRemindDialog(Account account) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sync_page_autofill_title);
        builder.setMessage(R.string.sync_page_route_message);
        builder.setPositiveButton(R.string.sync_page_route_ok, new RouteConfirmListener(this, account));
        builder.setNegativeButton(R.string.sync_page_route_not_now, new RouteCancelListener(this, account));
        // The checkbox starts unchecked; with setCancelable(false) the prompt can only end through
        // one of the two buttons.
        builder.setCheckBox(false, getString(R.string.sync_page_route_remember));
        builder.setCancelable(false);
        this.dialog = builder.show();
    }

    private void dismissRemindDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    protected String getStatPageName() {
        return AutoFillRouteFragment.class.getName();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Activity activity = getActivity();
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(activity);
        if (xiaomiAccount == null) {
            activity.finish();
            return;
        }
        // Scheduled for every signed-in account before the support check, so the job is queued
        // even when the activity finishes right after.
        scheduleQueryJob();
        if (!VelvaTorSupport.isSupported(activity, xiaomiAccount)) {
            activity.finish();
        } else {
            handleAccount(activity, xiaomiAccount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissRemindDialog();
    }

    private void handleAccount(Activity activity, Account account) {
        if (SyncEnabledChecker.isSyncEnabled(activity, account, "miui.autofill")) {
            activity.finish();
        } else if (isRemindDisabled(activity, account)) {
            activity.finish();
        } else {
            showRemindDialog(account);
        }
    }

    private boolean isRemindDisabled(Context context, Account account) {
        // Only one account name is stored, so the opt-out holds just for the last account it was
        // set for: after storing account A, account B is still prompted.
        return context.getSharedPreferences("pref_velvator_prompt", Context.MODE_PRIVATE).getString("key_not_remind_account", "").equals(account.name);
    }

    final void setRemindDisabled(Context context, Account account) {
        // commit() writes synchronously, so the opt-out is saved before the call returns.
        context.getSharedPreferences("pref_velvator_prompt", Context.MODE_PRIVATE).edit().putString("key_not_remind_account", account.name).commit();
    }
}
