/*
 * Hosts StorageManageFragment for the signed-in account and keeps it in step with that account.
 * onCreate finishes when there is no account and otherwise adds the fragment under the tag
 * StorageManageFragment. onResume checks again: it finishes if the account is gone and swaps in a
 * new fragment when the account name differs from the one the fragment was built with.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

import miui.accounts.ExtraAccountManager;

public class StorageManageActivity extends StatAppCompatActivity {
    private void showStorageFragment(Account account) {
        // After a configuration change the restored fragment keeps its tag, so this lookup stops a
        // second copy from being added on top.
        if (getSupportFragmentManager().findFragmentByTag("StorageManageFragment") == null) {
            StorageManageFragment fragment = StorageManageFragment.newInstance(account);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment, "StorageManageFragment");
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        // Without a signed-in account the activity finishes before building the fragment.
        if (account == null) {
            finish();
            return;
        }
        showStorageFragment(account);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            miui.cloud.common.XLogger.warn("StorageManageActivity", "No Xiaomi account available! Finish current activity.");
            finish();
            return;
        }
        StorageManageFragment fragment = (StorageManageFragment) getSupportFragmentManager().findFragmentByTag("StorageManageFragment");
        // Rebuild the fragment when the signed-in account has changed.
        if (fragment != null && !TextUtils.equals(account.name, fragment.getAccount().name)) {
            StorageManageFragment newFragment = StorageManageFragment.newInstance(account);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replaces under the same tag so that later lookups find the new fragment;
            // TextUtils.equals treats two null names as equal, so no swap happens then.
            transaction.replace(android.R.id.content, newFragment, "StorageManageFragment");
            transaction.commit();
        }
    }

    @Override
    public String getPageName() {
        return "StorageManageActivity";
    }
}
