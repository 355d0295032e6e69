/*
 * Boot-completed broadcast receiver that logs each broadcast it receives. On international builds
 * it logs again and returns; on other builds it does nothing more.
 */
package com.miui.cloudservice.velvator.receiver;

import logging.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.os.Build;

public class VelvaTorBootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e("VelvaTorBootCompletedReceiver", "receive boot， intent" + intent);
        if (Build.IS_INTERNATIONAL_BUILD) {
            Logger.e("VelvaTorBootCompletedReceiver", "receive boot， is global, return");
            return;
        }
    }

}
