/*
 * Pay flow entry points that do nothing beyond their return values; setup returns the same
 * instance so calls can chain, and findChannel always returns null.
 */
package com.miui.cloudservice.hybrid;

import android.app.Activity;
import android.content.Intent;

public class PayFlowController {
    public PayFlowController setup(Activity activity, boolean askConsent) {
        return this;
    }

    public void start() {
    }

    public PayOrderInfo.PayChannel findChannel(String channelId) {
        return null;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void handleIntent(Intent intent) {
    }

    public void handleNewIntent(Intent intent) {
    }
}
