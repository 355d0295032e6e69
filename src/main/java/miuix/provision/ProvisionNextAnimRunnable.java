/*
 * Finishes a forward step on the handler: mode 0 calls onNext, mode 1 calls onSkip, and any other
 * mode or a null activity does nothing.
 */
package miuix.provision;

class ProvisionNextAnimRunnable implements Runnable {
    final ProvisionAnimCallback callback;

    @Override
    public void run() {
        if (callback.service.activity == null) return;
        // The mode is read when the runnable runs, not when it was posted.
        if (callback.service.mode == 0) {
            callback.service.activity.onNext();
        } else if (callback.service.mode == 1) {
            callback.service.activity.onSkip();
        }
    }

    ProvisionNextAnimRunnable(ProvisionAnimCallback callback) {
        this.callback = callback;
    }
}
