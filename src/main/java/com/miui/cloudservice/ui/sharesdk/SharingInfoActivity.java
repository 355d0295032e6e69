/*
 * Hosts the SharingInfoFragment, which shows and edits an existing share. onCreate adds the
 * fragment under its class-name tag only when the fragment manager does not already hold one, so a
 * recreated activity keeps the restored instance instead of adding a duplicate.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

/**
 * 查看或编辑分享配置的入口，仅用来承载{@link SharingInfoFragment}。
 */
public class SharingInfoActivity extends StatAppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fm = getSupportFragmentManager();
        String tag = SharingInfoFragment.class.getName();
        SharingInfoFragment fragment = (SharingInfoFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new SharingInfoFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment, tag);
            ft.commit();
        }
    }

    @Override
    public String getPageName() {
        return "SharingInfoActivity";
    }
}
