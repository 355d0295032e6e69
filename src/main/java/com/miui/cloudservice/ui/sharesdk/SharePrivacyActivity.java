/*
 * Hosts the SharingPrivacyFragment in the content area; the fragment's grant button later finishes
 * this activity with RESULT_OK through GrantPermissionClickListener. onCreate adds the fragment
 * only when none is found under its class-name tag, so recreation reuses the restored one.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

/**
 * 这是用户隐私页面的承载Activity，用来承载{@link SharingPrivacyFragment}。
 * 用户点击授权按钮后，本Activity以{@link android.app.Activity#RESULT_OK}结束。
 */
public class SharePrivacyActivity extends StatAppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fm = getSupportFragmentManager();
        String tag = SharingPrivacyFragment.class.getName();
        SharingPrivacyFragment fragment = (SharingPrivacyFragment) fm.findFragmentByTag(tag);
        // Null on first launch; after recreation the restored fragment is found and reused.
        if (fragment == null) {
            fragment = new SharingPrivacyFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment, tag);
            ft.commit();
        }
    }

    @Override
    public String getPageName() {
        return "SharePrivacyActivity";
    }
}
