/*
 * Hides the activity's progress indicator; MibiWebViewClient posts it with a 500 ms delay once the
 * page after login finishes.
 */
package com.elrerel.sdk.web;

class LoginFinishTask implements Runnable {

    final MibiWebViewClient client;

    LoginFinishTask(MibiWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        this.client.activity.hideProgress();
    }
}
