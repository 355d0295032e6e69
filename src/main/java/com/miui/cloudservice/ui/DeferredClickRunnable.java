package com.miui.cloudservice.ui;

import android.app.Activity;

/**
 * The back step of the setup wizard's find-device page: the page closes as canceled, so the wizard
 * returns to its previous page. Runs when the back animation ends, or at once without one.
 */
class DeferredClickRunnable implements Runnable {
    final RunOnClickListener listener;

    DeferredClickRunnable(RunOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Activity activity = listener.fragment.getActivity();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
