/*
 * Passes the binder of a bound service to the helper's binderQueue so a thread waiting on that
 * queue can take it. A null binder is ignored, and disconnection does nothing.
 */
package com.xiaomi.onetrack.util.oaid.helpers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.TimeUnit;

class HonorDeviceIDServiceConnection implements ServiceConnection {
    final HonorDeviceIDHelper helper;

    HonorDeviceIDServiceConnection(HonorDeviceIDHelper honorDeviceIDHelper) {
        this.helper = honorDeviceIDHelper;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder != null) {
            try {
                // Waits up to one second for room in the queue. If the queue is still full, offer
                // returns false and the binder is dropped without a log. An interruption is caught
                // and only logged.
                this.helper.binderQueue.offer(binder, 1, TimeUnit.SECONDS);
            } catch (Exception e) {
                Log.d("HonorDeviceIDHelper", "onServiceConnected get exception: " + e.getMessage());
            }
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
