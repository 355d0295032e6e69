/*
 * Handles the result of the add-account request that ShareLocationProxyActivity starts when no
 * account is signed in. A result bundle with booleanResult true reports stats and runs the
 * activity's isFloatingTheme routing. A failure is only logged. In every case the activity is
 * finished afterwards.
 */
package com.miui.cloudservice.ui;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.miui.cloudservice.stat.StatReporter;

import java.io.IOException;

class ShareLocationAddAccountCallback implements AccountManagerCallback<Bundle> {
    final ShareLocationProxyActivity activity;

    ShareLocationAddAccountCallback(ShareLocationProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle bundleResult = future.getResult();
            // A null bundle or a missing flag counts as not added, so routing is skipped and the
            // activity just finishes.
            if (bundleResult != null && bundleResult.getBoolean("booleanResult", false)) {
                StatReporter.syncStats(this.activity);
                StatReporter.onIntentStat(this.activity.getIntent(), "ShareLocationProxyActivity", this.activity);
                this.activity.isFloatingTheme();
            }
        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
            miui.cloud.common.XLogger.loge("ShareLocationProxyActivity", "Exception when add account", e);
        }
        this.activity.finish();
    }
}
