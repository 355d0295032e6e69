/*
 * Opens the find-device settings page for the signed-in account, and finishes at once when there
 * is none. Before the page is shown, it checks whether every filtered sync authority of the
 * account has automatic sync on, and passes the result to the fragment as its "sim_alert_showed"
 * argument. Tablets also get action-bar texts, and the window is kept open when the user touches
 * outside it.
 */
package com.miui.cloudservice.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.sync.util.ProviderFilters;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.SyncFilters;
import com.miui.cloudservice.util.FragmentUtils;
import com.miui.cloudservice.util.UiUtils;

import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.cloud.view.Window;
import miui.os.Build;

public class FindDeviceSettingsActivity extends miuix.appcompat.app.AppCompatActivity {
    /**
     * Loads the account's providers, then narrows them with the default filter and the
     * cloud-control filter. It returns false at the first authority that has automatic sync off,
     * and true otherwise, which includes the case of an empty list.
     */
    private boolean isSyncEnabled(Account account) {
        ProviderFilters filters = new ProviderFilters(this, account);
        filters.load();
        filters.addFilter(ProviderFilters.DEFAULT_FILTER);
        filters.addFilter(SyncFilters.cloudControlFilter);
        List<String> providers = filters.getAuthorities();
        for (String provider : providers) {
            if (!ContentResolver.getSyncAutomatically(account, provider)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        if (account == null) {
            finish();
            return;
        }
        Fragment fragment = new EnableFindDeviceSettingsFragment();
        Bundle extras = new Bundle();
        // This argument is always set here, so the fragment receives a bundle whenever it is
        // opened from this activity.
        extras.putBoolean("sim_alert_showed", isSyncEnabled(account));
        fragment.setArguments(extras);
        FragmentUtils.replaceFragment(getSupportFragmentManager(), android.R.id.content, fragment);
        if (Build.IS_TABLET) {
            Log.d("FindDeviceSettingsActivity", "tablet, add miui action bar");
            UiUtils.getTitlePaddingTop(this);
            UiUtils.setActionBarTexts(this, getString(R.string.xiaomi_cloud_service), "", null);
            // Touches outside the window do not close it.
            Window.setCloseOnTouchOutside(getWindow(), false);
        }
    }
}
