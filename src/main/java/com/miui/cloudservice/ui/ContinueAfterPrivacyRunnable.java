package com.miui.cloudservice.ui;

class ContinueAfterPrivacyRunnable implements Runnable {
    final BrivaTorMainFragment owner;

    ContinueAfterPrivacyRunnable(BrivaTorMainFragment mainFragment) {
        owner = mainFragment;
    }

    @Override
    public void run() {
        // The waited-for dialog check runs before the banners are refreshed.
        owner.showFamilyDialogIfNeeded();
        owner.refreshBanners();
    }
}
