/*
 * Runs a cloud sync off the main thread whenever a broadcast arrives with a non-null context and
 * intent. The broadcast is held open with goAsync, CloudSyncManager is initialized before sync is
 * called, both calls share one time limit, and the pending result is finished after success,
 * timeout or a caught exception.
 */
package com.miui.cloudservice.google

import cloudsync.CloudSyncManager
import logging.Logger as AppLog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class GoogleOneBroadcastReceiver() : BroadcastReceiver() {
    companion object {
        private const val TAG: String = "GoogleOneBroadcastReceiver"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        AppLog.info(TAG,"#onReceive")

        // Returning here happens before goAsync, so no pending result is left open.
        if(context == null) return
        if(intent == null) return

        // Keep the receiver alive until the sync below has finished or failed
        val pendingResult = goAsync()
        GlobalScope.launch(Dispatchers.IO){
            try {
                // 10*1000L is 10,000 ms; going past it throws a cancellation exception, which the
                // catch below logs.
                withTimeout(10*1000L){
                    AppLog.info(TAG,"#onReceive: start sync")

                    CloudSyncManager.init(context)
                    CloudSyncManager.sync()

                    AppLog.info(TAG,"#onReceive: finish sync")
                }
            } catch (e: Exception){
                AppLog.warn(TAG, "#onReceive: sync error", e)
            }

            AppLog.info(TAG,"#onReceive: finish receiver")

            // Without this call the broadcast stays pending.
            pendingResult.finish()
        }
    }
}
