/*
 * Hosts the ShareEntranceFragment in the content area and supplies its page name. onCreate adds
 * the fragment only when the fragment manager holds none under its class-name tag, which keeps a
 * single instance when the activity is recreated with saved state.
 */
package com.miui.cloudservice.ui.sharesdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

/**
 * 分享入口的承载Activity，用来承载{@link ShareEntranceFragment}。
 */
public class ShareEntranceActivity extends StatAppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentManager fm = getSupportFragmentManager();
        String tag = ShareEntranceFragment.class.getName();
        ShareEntranceFragment fragment = (ShareEntranceFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ShareEntranceFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment, tag);
            ft.commit();
        }
    }

    @Override
    public String getPageName() {
        return "ShareEntranceActivity";
    }

}
