/*
 * Fragment lifecycle callback that lets the parent handle each view-created event first, then
 * forwards it to the owning main activity.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class BrivaTorMainFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    final BrivaTorMainActivity activity;

    BrivaTorMainFragmentCallbacks(BrivaTorMainActivity brivaTorMainActivity) {
        this.activity = brivaTorMainActivity;
    }

    @Override // androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks
    public void onFragmentViewCreated(FragmentManager fragmentManager, Fragment fragment, View view, Bundle bundle) {
        super.onFragmentViewCreated(fragmentManager, fragment, view, bundle);
        // Only the fragment is passed on; the view and saved bundle stop here, and every fragment
        // the registering manager reports arrives here.
        this.activity.onMainFragmentViewCreated(fragment);
    }
}
