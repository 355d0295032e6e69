package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.util.Log;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.ActionBarUtils;
import com.miui.cloudservice.util.FragmentUtils;
import com.miui.cloudservice.util.PermissionUtil;
import com.miui.cloudservice.util.ServiceUtils;

import miui.app.Activity;
import miui.os.Build;

public class CloudServiceSettingsActivity extends Activity {
    private static final String TAG = "CloudServiceSettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission request is asynchronous, so the fragment is shown straight away without
        // waiting for the result.
        if (PermissionUtil.needRequestPermissions(this)) {
            PermissionUtil.requestPermissions(this);
        }
        CloudServiceSettingsFragment fragment = new CloudServiceSettingsFragment();
        FragmentUtils.showFragment(getFragmentManager(), android.R.id.content, fragment);
        
        // Only tablets get the MIUI action bar and refuse touch-outside dismissal; only phones
        // flag and start the cloud backup metadata query.
        if (Build.IS_TABLET) {
            Log.d(TAG, "tablet, add miui action bar");
            ActionBarUtils.addMiuiActionBar(this);
            ActionBarUtils.setMiuiActionBarTitle(this, getString(R.string.xiaomi_cloud_service), "", null);
            getWindow().setCloseOnTouchOutside(false);
        } else {
            Log.d(TAG, "phone, start query cloud backup");
            ServiceUtils.setPendingQuery(this, true);
            startService(ServiceUtils.buildServiceIntent("com.miui.cloudbackup", "QueryMetaOnSetup"));
        }
    }
}
