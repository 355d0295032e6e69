/*
 * Hosts InviteByQrCodeFragment in the content area. start puts the app id, package name, QR link
 * and expiry time into the intent under fixed "share_" keys and launches for a result, so the
 * calling fragment gets its request code back.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

public class InviteByQrCodeActivity extends StatAppCompatActivity {

    public static void start(Fragment fragment, String appId, String packageName, String url, long expiryTime, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), InviteByQrCodeActivity.class);
        intent.putExtra("share_app_id", appId);
        intent.putExtra("share_package_name", packageName);
        intent.putExtra("share_qr_code_link", url);
        // Stored as a long extra, so it must be read back with getLongExtra; reading it as an int
        // returns the default instead.
        intent.putExtra("share_qr_code_expire_time", expiryTime);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = InviteByQrCodeFragment.class.getName();
        InviteByQrCodeFragment fragment = (InviteByQrCodeFragment) fragmentManager.findFragmentByTag(tag);
        // Skips the add when the fragment manager already restored one under this tag, which
        // avoids a duplicate after recreation.
        if (fragment == null) {
            fragment = new InviteByQrCodeFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(android.R.id.content, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public String getPageName() {
        return "InviteByQrCodeActivity";
    }
}
