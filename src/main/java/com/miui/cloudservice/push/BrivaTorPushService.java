/*
 * Bound service that runs push work items one at a time on a single background thread shared by
 * all instances. A caller's startWork posts a DispatchTask to that thread, waits for it to finish
 * and then calls completeWakefulPush for the intent. While the service exists, it also listens for
 * package-added broadcasts through ServiceEventReceiver.
 */
package com.miui.cloudservice.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.micloudsdk.sync.IMiCloudPushService;
import com.xiaomi.micloudsdk.sync.MiCloudPushResolver;

import java.util.concurrent.CountDownLatch;

import miui.cloud.common.XLogger;

public class BrivaTorPushService extends Service {
    /**
     * Created in the static block, so a single HandlerThread serves every instance; this class
     * never quits it.
     */
    private static final Handler workHandler;
    private PushWorkBinder binder;
    PushMessageDispatcher dispatcher;
    private BroadcastReceiver packageReceiver;

    static {
        HandlerThread workThread = new HandlerThread("BrivaTorPushService-HT");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    class PushWorkBinder extends IMiCloudPushService.Stub {
        final BrivaTorPushService service = BrivaTorPushService.this;

        PushWorkBinder() {
        }

        public void startWork(Intent intent) throws RemoteException {
            // Blocks the binder call until the task on the work thread has finished.
            CountDownLatch latch = new CountDownLatch(1);
            BrivaTorPushService.workHandler.post(new DispatchTask(this, intent, latch));
            try {
                // On interruption the wait ends early while the task may still be running, and the
                // thread's interrupt flag is restored.
                latch.await();
            } catch (InterruptedException e) {
                XLogger.loge(e);
                Thread.currentThread().interrupt();
            } finally {
                // Runs after both success and interruption, so each startWork call completes its
                // push exactly once.
                MiCloudPushResolver.completeWakefulPush(intent);
            }
        }
    }

    public IBinder onBind(Intent intent) {
        return this.binder.asBinder();
    }

    public void onCreate() {
        super.onCreate();
        this.binder = new PushWorkBinder();
        this.dispatcher = new PushMessageDispatcher(getApplicationContext());
        this.packageReceiver = new ServiceEventReceiver(this);
        IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED broadcasts carry package: data URIs, so without this scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        registerReceiver(this.packageReceiver, filter);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.packageReceiver);
    }
}
