package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.miui.cloudservice.privacy.PrivacyHelper;
import com.miui.cloudservice.stat.StatAppCompatActivity;
import com.miui.cloudservice.stat.StatPreferenceFragment;
import com.miui.cloudservice.util.PermissionUtils;

import miui.accounts.ExtraAccountManager;

/**
 * The cloud service home screen, started from the launcher and by com.xiaomi.action.BRIVATOR_MAIN:
 * the main page of the signed-in account, or the sign-in entrance while there is none.
 */
public class BrivaTorMainActivity extends StatAppCompatActivity {
    private static final int REQUEST_CODE_PERMISSION = 1;

    private Fragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new BrivaTorEntranceFragment()).commit();
            }
            return;
        }
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new BrivaTorMainFragmentCallbacks(this), false);
        if (savedInstanceState == null) {
            showAccountFragment(account, true);
        }
        Looper.myQueue().addIdleHandler(new BrivaTorMainIdleHandler(this));
    }

    /**
     * Shows the account's main page; with checkPrivacy, the privacy-denied page instead while the
     * user has taken the cloud privacy grant back (that page comes back here once it is given).
     */
    void showAccountFragment(Account account, boolean checkPrivacy) {
        Fragment fragment = BrivaTorMainFragment.newInstance(account);
        if (checkPrivacy && PrivacyHelper.isCloudPrivacyDenied(this)) {
            fragment = new PrivacyDeniedFragment();
            Bundle args = new Bundle();
            args.putParcelable("account", account);
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /** The main page's fragment, once its view exists; new intents are counted for it. */
    void onMainFragmentViewCreated(Fragment fragment) {
        mainFragment = fragment;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mainFragment instanceof StatPreferenceFragment) {
            ((StatPreferenceFragment) mainFragment).dispatchIntentStat(intent);
        }
    }

    /** The system's declaration of the runtime permissions that the sync items use. */
    void showPermissionDialog() {
        PermissionUtils.showAllPurposeDialog(this, REQUEST_CODE_PERMISSION);
    }

    @Override
    public String getPageName() {
        return "BrivaTorMainActivity";
    }
}
