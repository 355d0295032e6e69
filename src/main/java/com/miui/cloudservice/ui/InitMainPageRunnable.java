package com.miui.cloudservice.ui;

class InitMainPageRunnable implements Runnable {
    final BannerPreDrawListener owner;

    InitMainPageRunnable(BannerPreDrawListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Builds the rest of the main page on the outer owner once the banner has drawn.
        owner.owner.initMainPage();
    }
}
