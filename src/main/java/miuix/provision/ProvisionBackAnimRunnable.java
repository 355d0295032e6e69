/*
 * Runs the activity's onBack from the helper's handler and does nothing when the helper holds no
 * activity.
 */
package miuix.provision;

class ProvisionBackAnimRunnable implements Runnable {
    final ProvisionAnimCallback callback;

    @Override
    public void run() {
        if (callback.service.activity == null) return;
        callback.service.activity.onBack();
    }

    ProvisionBackAnimRunnable(ProvisionAnimCallback callback) {
        this.callback = callback;
    }
}
