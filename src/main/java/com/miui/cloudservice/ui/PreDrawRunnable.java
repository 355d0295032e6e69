/*
 * Posted by the pre-draw listener, it runs the fragment's preference initialization on the
 * handler's thread after that draw pass.
 */
package com.miui.cloudservice.ui;

class PreDrawRunnable implements Runnable {

    final PreDrawListener preDrawListener;

    PreDrawRunnable(PreDrawListener preDrawListener) {
        this.preDrawListener = preDrawListener;
    }

    @Override
    public void run() {
        preDrawListener.fragment.initPreferences();
    }
}
