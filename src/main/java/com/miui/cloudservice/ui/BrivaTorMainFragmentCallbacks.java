/*
 * Forwards every fragment-view-created event from the FragmentManager it is registered with to
 * BrivaTorMainActivity.onMainFragmentViewCreated, after the default handling runs. Nothing is
 * filtered here, so the activity receives each fragment, not only its main one.
 */
package com.miui.cloudservice.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class BrivaTorMainFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    final /* synthetic */ BrivaTorMainActivity this$0;

    BrivaTorMainFragmentCallbacks(BrivaTorMainActivity brivaTorMainActivity) {
        this.this$0 = brivaTorMainActivity;
    }

    @Override // androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks
    public void onFragmentViewCreated(FragmentManager fragmentManager, Fragment fragment, View view, Bundle bundle) {
        super.onFragmentViewCreated(fragmentManager, fragment, view, bundle);
        this.this$0.onMainFragmentViewCreated(fragment);
    }
}
