package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.finddevice.FindDeviceGuideTaskResult;
import com.miui.cloudservice.stat.BaseStatActivity;
import com.miui.cloudservice.util.FragmentUtils;

import miui.accounts.ExtraAccountManager;

public class FindDeviceGuideActivity extends BaseStatActivity {
    private static final String TAG = "FindDeviceGuideActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        // An unactivated Xiaomi account closes the guide without showing anything. No account, or
        // an activated one, shows the guide.
        if (account != null && "com.xiaomi.unactivated".equals(account.type)) {
            finish();
        } else {
            Log.w(TAG, "guide finddevice");
            FindDeviceGuideFragment fragment = new FindDeviceGuideFragment();
            FragmentUtils.showFragment(getFragmentManager(), android.R.id.content, fragment);
        }
    }

    /**
     * A null result is ignored and the guide fragment stays on screen.
     */
    public void showResult(FindDeviceGuideTaskResult result) {
        if (result != null) {
            FindDeviceGuideResultFragment resultFragment = FindDeviceGuideResultFragment.newInstance(result);
            String fragName = resultFragment.getClass().getName();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(android.R.id.content, resultFragment, fragName);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commitAllowingStateLoss lets this run even after the state has been saved, for
            // example when a result arrives late; the transaction can be lost if the activity is
            // later restored.
            ft.commitAllowingStateLoss();
        }
    }
}
