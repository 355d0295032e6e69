// Stand-in for the cloud SDK's com.xiaomi.micloudsdk.remote.XiaomiAccountRemoteMethodInvoker: binds the
// account app's service, runs one remote call on its binder and unbinds. The account app is not
// rebuilt; where it is missing, invoke() gives null at once.
package com.xiaomi.micloudsdk.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class XiaomiAccountRemoteMethodInvoker<T> {
    public static final String ACTION_ACCOUNT_SERVICE = "android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE";
    public static final String ACCOUNT_PACKAGE = "com.xiaomi.account";
    private final Context context;

    public XiaomiAccountRemoteMethodInvoker(Context context) {
        this.context = context.getApplicationContext();
    }

    protected abstract T invokeRemoteMethod(IBinder binder) throws RemoteException;

    /** Blocks until the call is done (at most 10 s); null when the service can't be reached. */
    public T invoke() {
        Intent intent = new Intent(ACTION_ACCOUNT_SERVICE).setPackage(ACCOUNT_PACKAGE);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            return binder == null ? null : invokeRemoteMethod(binder);
        } catch (RemoteException e) {
            Log.e("XiaomiAccountRemote", "remote call failed", e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            context.unbindService(connection);
        }
    }
}
