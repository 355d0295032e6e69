/*
 * Runnable that unregisters the registration's broadcast receiver and clears the field. A second
 * run, or one with no receiver, does nothing.
 */
package com.miui.cloudservice.logging;

import android.content.Context;

class UnregisterReceiverTask implements Runnable {
    final LogManager.Registration registration;
    final Context context;

    UnregisterReceiverTask(LogManager.Registration registration, Context context) {
        this.registration = registration;
        this.context = context;
    }

    @Override
    public void run() {
        if (registration.receiver == null) {
            return;
        }
        context.unregisterReceiver(registration.receiver);
        // Clearing the field makes a repeated run a no-op instead of unregistering twice.
        registration.receiver = null;
    }
}
