/*
 * Carries one tag and message that LogBinder has already checked, and writes them at level 4 to
 * the provider's shared logger on the executor thread rather than the binder thread.
 */
package com.miui.cloudservice.sync;

class LogWriteRunnable implements Runnable {
    final LogBinder owner;
    final String tag;
    final String message;

    LogWriteRunnable(LogBinder logBinder, String tag, String message) {
        this.owner = logBinder;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.provider.logger.log(4, this.tag, this.message);
    }
}
