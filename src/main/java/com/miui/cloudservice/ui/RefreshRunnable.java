/*
 * Posted with a delay by AccountSettingsFragment.setupAll; when run, it calls scrollToPreference
 * on that fragment.
 */
package com.miui.cloudservice.ui;

class RefreshRunnable implements Runnable {
    final AccountSettingsFragment fragment;

    RefreshRunnable(AccountSettingsFragment accountSettingsFragment) {
        this.fragment = accountSettingsFragment;
    }

    @Override
    public void run() {
        this.fragment.scrollToPreference();
    }
}
