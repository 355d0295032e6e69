/*
 * Connects MiDriveLoadTask back to MiDriveAutoInstallFragment. A successful load passes its auth
 * info to openMarketDownload. A failed load only shows a network-error toast and leaves the button
 * unchanged.
 */
package com.miui.cloudservice.ui;

import android.widget.Toast;

import com.miui.cloudservice.R;
import com.miui.cloudservice.sharing.MiDriveAuthInfo;

class MiDriveLoadCallback implements MiDriveAutoInstallFragment.MiDriveLoadTask.MiDriveLoadListener {

    final MiDriveAutoInstallFragment fragment;

    MiDriveLoadCallback(MiDriveAutoInstallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadSucceeded(MiDriveAuthInfo authInfo) {
        fragment.openMarketDownload(authInfo);
    }

    @Override
    public void onLoadFailed() {
        Toast.makeText(fragment.hostActivity, R.string.brivator_main_network_error, Toast.LENGTH_SHORT).show();
    }
}
