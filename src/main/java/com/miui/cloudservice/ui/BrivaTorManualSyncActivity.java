/*
 * Hosts BrivaTorManualSyncFragment for the signed-in account and closes itself when
 * ExtraAccountManager returns no account. The account reaches the fragment as the parcelable
 * argument "account", and the fragment is added to android.R.id.content under its class name as
 * tag. Every onResume notifies ManualSyncHelper.
 */
package com.miui.cloudservice.ui;

import base.BaseActivity;

import logging.Logger;

import helper.ManualSyncHelper;

import android.accounts.Account;
import android.os.Bundle;

import miui.accounts.ExtraAccountManager;

public class BrivaTorManualSyncActivity extends BaseActivity {


    @Override
    public String getActivityName() {
        return "BrivaTorManualActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account != null) {
            showManualSyncFragment(account);
        } else {
            Logger.warn("BrivaTorManualActivity",
                    "No Example account available! Finish current activity.");
            finish();
        }
    }

    private void showManualSyncFragment(Account account) {
        String fragmentTag = BrivaTorManualSyncFragment.class.getName();
        BrivaTorManualSyncFragment fragment = (BrivaTorManualSyncFragment) getSupportFragmentManager()
                .findFragmentByTag(fragmentTag);
        // After a configuration change the fragment manager restores the fragment under the same
        // tag, so a new one is created only when the lookup finds nothing; this prevents two
        // stacked copies.
        if (fragment == null) {
            fragment = new BrivaTorManualSyncFragment();
            Bundle args = new Bundle();
            args.putParcelable("account", account);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment, fragmentTag)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ManualSyncHelper.onActivityResume(this);
    }
}
