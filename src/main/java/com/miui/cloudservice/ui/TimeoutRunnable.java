package com.miui.cloudservice.ui;

class TimeoutRunnable implements Runnable {
    final PreDrawListener2 owner;

    TimeoutRunnable(PreDrawListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs the pending update on the outer owner when the timeout fires.
        owner.owner.runPendingUpdate();
    }
}
