// Stand-in for the stats SDK's device-id helper for Honor phones: its service connection hands the
// bound binder over through binderQueue.
package com.xiaomi.onetrack.util.oaid.helpers;

import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public class HonorDeviceIDHelper {
    final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
}
