/*
 * Runnable that calls invalidateSelf on the BlurDrawable it holds, so that invalidation can be
 * handed to anything that runs a Runnable.
 */
package com.miui.blur.sdk.drawable;

class InvalidateRunnable implements Runnable {

    final BlurDrawable drawable;

    InvalidateRunnable(BlurDrawable drawable) {
        this.drawable = drawable;
    }


    @Override
    public void run() {
        drawable.invalidateSelf();
    }
}
