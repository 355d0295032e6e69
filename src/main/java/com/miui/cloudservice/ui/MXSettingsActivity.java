/*
 * Shows EnableFindDeviceSettingsFragment, passing it whether the SIM alert can count as already
 * shown. On tablets it adds the step title and action bar texts and keeps outside touches from
 * closing the window.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.FindDeviceUtils;
import com.miui.cloudservice.util.FragmentUtils;
import com.miui.cloudservice.util.UiUtils;

import miui.accounts.ExtraAccountManager;
import miui.cloud.finddevice.FindDeviceStatusManagerProvider;
import miui.cloud.view.Window;
import miui.os.Build;

public class MXSettingsActivity extends miuix.appcompat.app.AppCompatActivity {
    private static final String TAG = "MXSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EnableFindDeviceSettingsFragment fragment = new EnableFindDeviceSettingsFragment();

        Account account = ExtraAccountManager.getXiaomiAccount(this);
        // Arguments are set only when a Xiaomi account exists; otherwise the fragment gets none.
        if (account != null) {
            Log.d(TAG, "account is not null, set sim_alert_showed");
            Bundle arg = new Bundle();
            // True if the SIM alert was already shown for this account or find device was last
            // known to be open.
            arg.putBoolean("sim_alert_showed",
                    FindDeviceUtils.hasShownSimAlert(account) || FindDeviceStatusManagerProvider.isLastStatusOpen(this));
            fragment.setArguments(arg);
        }
        FragmentUtils.replaceFragment(getSupportFragmentManager(), android.R.id.content, fragment);

        if (Build.IS_TABLET) {
            Log.d(TAG, "tablet, add miui action bar");
            UiUtils.addStepsTitle(this);
            UiUtils.setActionBarTexts(this, getString(R.string.xiaomi_cloud_service), "", null);
            Window.setCloseOnTouchOutside(getWindow(), false);
        }
    }

}
