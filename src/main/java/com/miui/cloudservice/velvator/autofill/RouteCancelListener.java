/*
 * Handles the reminder dialog's "not now" button: it stores the opt-out when the checkbox is
 * ticked, drops the fragment's dialog reference and finishes the activity without opening
 * settings.
 */
package com.miui.cloudservice.velvator.autofill;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;

import miuix.appcompat.app.AlertDialog;

class RouteCancelListener implements DialogInterface.OnClickListener {
    final Account account;
    final AutoFillRouteFragment fragment;

    RouteCancelListener(AutoFillRouteFragment autoFillRouteFragment, Account account) {
        this.fragment = autoFillRouteFragment;
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.fragment.getActivity();
        // A click that arrives after the fragment detached or its activity was destroyed is
        // ignored, so no preference is written then.
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Remember the choice when the dialog's checkbox is ticked
        if (((AlertDialog) dialogInterface).isChecked()) {
            this.fragment.setRemindDisabled(activity, this.account);
        }
        AutoFillRouteFragment autoFillRouteFragment = this.fragment;
        autoFillRouteFragment.dialog = null;
        activity.finish();
    }
}
