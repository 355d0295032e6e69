/*
 * Shows BrivaTorSettingsFragment for the signed-in account and runs the Korea-region permission
 * flow around it. In the Korea region, onCreate may first launch a permission screen with request
 * code 1000, and that screen's result triggers the runtime permission dialog. Otherwise the dialog
 * step runs at once. A runtime permission result with code 100 that still needs permissions opens
 * a manual-permission dialog listing their labels. Both dialogs are kept in fields so onDestroy
 * can dismiss them.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.R;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.util.PageResumeHelper;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.RegionUtils;
import com.miui.cloudservice.util.UiUtils;

import miui.accounts.ExtraAccountManager;
import miui.cloud.view.Window;
import miui.os.Build;

public class SyncDataSettingsActivity extends StatAppCompatActivity {
    /**
     * Dialog from createPermissionDialog, tied to request code 100.
     */
    private miuix.appcompat.app.AlertDialog pendingDialog;
    /**
     * Dialog built from the permission labels after a request-100 result.
     */
    private miuix.appcompat.app.AlertDialog permissionDialog;

    private void showPermissionDialog(String permissions) {
        this.permissionDialog = PermissionUtils.createManualPermissionDialog(this, permissions);
        miuix.appcompat.app.AlertDialog dialog = this.permissionDialog;
        // createManualPermissionDialog can yield null, and then nothing is shown.
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Shows the permission dialog only when shouldRequestKoreaPermissions allows it. Request code
     * 100 is the one matched in onRequestPermissionsResult.
     */
    private void isFloatingTheme() {
        if (PermissionUtils.shouldRequestKoreaPermissions(this)) {
            this.pendingDialog = PermissionUtils.createPermissionDialog(this, 100);
            miuix.appcompat.app.AlertDialog dialog = this.pendingDialog;
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the code passed to startPermissionActivityIfNeeded in onCreate, so the dialog
        // step resumes once that screen returns.
        if (requestCode == 1000) {
            isFloatingTheme();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission screen was started, the dialog step is deferred to onActivityResult.
        // In every other case it runs now.
        if (RegionUtils.isKoreaRegion() && PermissionUtils.startPermissionActivityIfNeeded(this, 1000)) {
        } else {
            isFloatingTheme();
        }
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            finish();
            return;
        }
        // Reuses a fragment restored after recreation instead of adding a duplicate. The account
        // is passed as the "account" argument.
        if (getSupportFragmentManager().findFragmentByTag(BrivaTorSettingsFragment.class.getName()) == null) {
            Fragment fragment = new BrivaTorSettingsFragment();
            Bundle arg = new Bundle();
            arg.putParcelable("account", account);
            fragment.setArguments(arg);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment, BrivaTorSettingsFragment.class.getName());
            transaction.commit();
        }
        // On tablets, an action bar with the cloud service title is added, and touches outside the
        // window no longer close it.
        if (Build.IS_TABLET) {
            Log.d("SyncDataSettingsActivity", "tablet, add miui action bar");
            UiUtils.addStepsTitle(this);
            UiUtils.setActionBarTexts(this, getString(R.string.xiaomi_cloud_service), "", null);
            Window.setCloseOnTouchOutside(getWindow(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        miuix.appcompat.app.AlertDialog pending = this.pendingDialog;
        // Dismisses the dialog only if it exists and is still showing.
        if (!(pending == null || !pending.isShowing() || this.pendingDialog == null)) {
            this.pendingDialog.dismiss();
        }
        miuix.appcompat.app.AlertDialog permission = this.permissionDialog;
        if (!(permission == null || !permission.isShowing() || this.permissionDialog == null)) {
            this.permissionDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100 && PermissionUtils.shouldRequestPermissions(this, permissions)) {
            showPermissionDialog(PermissionUtils.getPermissionLabels(this, permissions));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so account changes made elsewhere are checked when the user
        // returns.
        PageResumeHelper.finishIfNoAccount(this);
    }

    @Override
    public String getPageName() {
        return "SyncDataSettingsActivity";
    }
}
