/*
 * When run, refreshes the fragment's preferences, reaching the fragment through the observer's
 * ownerRef. If that yields null, nothing happens.
 */
package com.miui.cloudservice.ui;

class SyncStateUiRunnable implements Runnable {

    final CloudAdvancedSettingsFragment.ContentStatusObserver holderRef;

    SyncStateUiRunnable(CloudAdvancedSettingsFragment.ContentStatusObserver holderRef) {
        this.holderRef = holderRef;
    }

    @Override
    public void run() {
        CloudAdvancedSettingsFragment fragment = holderRef.ownerRef.get();
        if (fragment != null) {
            fragment.refreshPreferences();
        }
    }
}
