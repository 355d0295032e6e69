/*
 * Runnable posted by UiUtils.dismissOnMainThread. It dismisses its dialog on the main thread and
 * ignores IllegalArgumentException.
 */
package com.miui.cloudservice.util;

import android.content.DialogInterface;

final class DismissDialogRunnable implements Runnable {
    final DialogInterface dialog;

    DismissDialogRunnable(DialogInterface dialog) {
        this.dialog = dialog;
    }

    public void run() {
        UiUtils.dismissQuietly(this.dialog);
    }
}
