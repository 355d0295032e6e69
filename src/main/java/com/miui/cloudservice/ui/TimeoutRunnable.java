package com.miui.cloudservice.ui;

class TimeoutRunnable implements Runnable {
    final PreDrawListener2 owner;

    TimeoutRunnable(PreDrawListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Builds the rest of the main page on the outer owner once the banner has drawn.
        owner.owner.initMainPage();
    }
}
