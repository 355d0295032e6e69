/*
 * Handles the result of an add-account request for BrivaTorEntranceFragment. When the bundle
 * reports booleanResult as true, it records stats, opens BrivaTorMainActivity and finishes the
 * current activity.
 */
package com.miui.cloudservice.ui;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.stat.StatReporter;

class EntranceAddAccountCallback implements AccountManagerCallback<Bundle> {
    final BrivaTorEntranceFragment fragment;

    EntranceAddAccountCallback(BrivaTorEntranceFragment brivaTorEntranceFragment) {
        this.fragment = brivaTorEntranceFragment;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            Bundle result = accountManagerFuture.getResult();
            // A null bundle, or a missing or false booleanResult, leaves the screen unchanged.
            if (result != null && result.getBoolean("booleanResult", false)) {
                // The fragment's activity is read at callback time and may be null once detached.
                Activity activity = this.fragment.getActivity();
                if (activity == null) {
                    Log.w("BrivaTorEntranceFragment", "Fragment detached when account was added");
                    return;
                }
                StatReporter.syncStats(activity);
                StatReporter.onIntentStat(activity.getIntent(), "BrivaTorEntranceFragment", activity);
                this.fragment.startActivity(new Intent(activity, BrivaTorMainActivity.class));
                activity.finish();
            }
        } catch (Exception e) {
            Log.e("BrivaTorEntranceFragment", "Exception when add account", e);
        }
    }
}
