/*
 * Hosts the permission management fragment in the activity's content area and reports its own
 * class name as the page name.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

public class PermissionManagementActivity extends StatAppCompatActivity {
    /**
     * Looks the fragment up by tag first, because after recreation the fragment manager restores
     * the old one. Adding a new one unconditionally would stack two copies.
     */
    private void showPermissionFragment() {
        PermissionManagementFragment fragment =
                (PermissionManagementFragment) getSupportFragmentManager().findFragmentByTag(
                        "PermissionManagementFragment");
        if (fragment == null) {
            fragment = new PermissionManagementFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, fragment, "PermissionManagementFragment");
            transaction.commit();
        }
    }

    @Override
    public String getPageName() {
        return PermissionManagementActivity.class.getSimpleName();
    }

    /**
     * Must run after `super.onCreate`, which is where restored fragments become findable by tag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPermissionFragment();
    }
}
