// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.sync.MiCloudPushResolver: hands a push intent to
// the app's push service (the service of this package that answers ACTION_PUSH_SERVICE) under a
// partial wake lock, which completeWakefulPush releases once the service has done its work.
package com.xiaomi.micloudsdk.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MiCloudPushResolver {
    public static final String ACTION_PUSH_SERVICE = "com.xiaomi.micloudsdk.action.PUSH_SERVICE";
    private static final String EXTRA_WAKE_LOCK_ID = "micloud_push_wake_lock_id";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, PowerManager.WakeLock> WAKE_LOCKS = new ConcurrentHashMap<>();

    /** false when the app has no push service. */
    public static boolean requestWakefulPush(Context context, final Intent intent) {
        final Context app = context.getApplicationContext();
        final int id = NEXT_ID.getAndIncrement();
        intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MiCloudPush:" + id);
        lock.setReferenceCounted(false);
        lock.acquire(60 * 1000L);
        WAKE_LOCKS.put(id, lock);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                final ServiceConnection self = this;
                new Thread(() -> {
                    try {
                        IMiCloudPushService service = IMiCloudPushService.Stub.asInterface(binder);
                        if (service != null) {
                            service.startWork(intent);
                        } else {
                            completeWakefulPush(intent);
                        }
                    } catch (RemoteException e) {
                        Log.e("MiCloudPushResolver", "push service failed", e);
                        completeWakefulPush(intent);
                    } finally {
                        app.unbindService(self);
                    }
                }, "MiCloudPushResolver").start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent bind = new Intent(ACTION_PUSH_SERVICE).setPackage(app.getPackageName());
        if (app.getPackageManager().resolveService(bind, 0) == null
                || !app.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            completeWakefulPush(intent);
            return false;
        }
        return true;
    }

    public static void completeWakefulPush(Intent intent) {
        PowerManager.WakeLock lock = WAKE_LOCKS.remove(intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0));
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
