package com.miui.cloudservice.ui;

class ContinueAfterPrivacyRunnable implements Runnable {
    final BrivaTorMainFragment owner;

    ContinueAfterPrivacyRunnable(BrivaTorMainFragment mainFragment) {
        owner = mainFragment;
    }

    @Override
    public void run() {
        // The owner's access$1400 runs before the banner is loaded.
        BrivaTorMainFragment.access$1400(owner);
        owner.loadBanner();
    }
}
