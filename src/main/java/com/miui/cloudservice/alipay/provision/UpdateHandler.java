/*
 * Delivers messages to the fragment on its thread, passing arg1 as the result and arg2 == 1 as the
 * update flag.
 */
package com.miui.cloudservice.alipay.provision;

import android.os.Handler;
import android.os.Message;

class UpdateHandler extends Handler {
    final KeyDetailFragment owner;

    UpdateHandler(KeyDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        this.owner.handleUpdateResult(msg.arg1, msg.arg2 == 1);
    }
}
