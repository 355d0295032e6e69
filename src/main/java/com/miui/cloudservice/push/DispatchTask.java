/*
 * Runs one push intent through the owning service's dispatcher on whatever thread executes this
 * task, then counts down the latch so a thread waiting on it can go on.
 */
package com.miui.cloudservice.push;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;

class DispatchTask implements Runnable {
    final BrivaTorPushService.PushWorkBinder owner;
    final Intent intent;
    final CountDownLatch latch;

    DispatchTask(BrivaTorPushService.PushWorkBinder owner, Intent intent, CountDownLatch latch) {
        super();
        this.owner = owner;
        this.intent = intent;
        this.latch = latch;
    }

    @Override
    public void run() {
        owner.service.dispatcher.handleIntent(intent);
        latch.countDown();
    }
}
