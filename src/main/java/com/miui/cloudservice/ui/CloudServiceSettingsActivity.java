/*
 * Setup screen that may request the provider permissions, then shows ProvisionFragment. On tablets
 * it adds the step title and action bar texts; on phones it flags a pending query and starts the
 * cloud backup QueryMetaOnSetup service.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.ProviderPermissions;
import com.miui.cloudservice.util.FragmentUtils;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.ServiceUtils;
import com.miui.cloudservice.util.UiUtils;

import miui.cloud.view.Window;
import miui.os.Build;

public class CloudServiceSettingsActivity extends miuix.appcompat.app.AppCompatActivity {
    private static final String TAG = "CloudServiceSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionUtils.shouldRequestKoreaPermissions(this)) {
            // The fragment below is added without waiting for the permission answer; the request
            // code is 100.
            PermissionUtils.requestRuntimePermissions(this, ProviderPermissions.getPermissions(this), 100);
        }
        ProvisionFragment fragment = new ProvisionFragment();
        FragmentUtils.replaceFragment(getSupportFragmentManager(), android.R.id.content, fragment);
        
        if (Build.IS_TABLET) {
            Log.d(TAG, "tablet, add miui action bar");
            UiUtils.addStepsTitle(this);
            UiUtils.setActionBarTexts(this, getString(R.string.xiaomi_cloud_service), "", null);
            // On tablets, touches outside the window do not close it.
            Window.setCloseOnTouchOutside(getWindow(), false);
        } else {
            Log.d(TAG, "phone, start query cloud backup");
            // The pending flag is set before the service is started, so it is already in place
            // when the query runs.
            ServiceUtils.setPendingQuery(this, true);
            startService(ServiceUtils.buildServiceIntent("com.miui.cloudbackup", "QueryMetaOnSetup"));
        }
    }
}
