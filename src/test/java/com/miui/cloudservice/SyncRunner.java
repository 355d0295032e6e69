/*
 * Runs one sync to its end the way the system does. It creates the host service, takes the sync
 * adapter binder from onBind and calls startSync with a context that records the result. It then
 * pumps the main looper until onFinished arrives. The SyncResult passed to onFinished is returned;
 * if none arrives within 30 seconds, the call fails with every thread's stack.
 */
package com.miui.cloudservice;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

/** Runs a sync as Android's sync manager does: binds the adapter's host service and starts a sync through its binder. */
public final class SyncRunner {
    private SyncRunner() {
    }

    public static SyncResult sync(Class<? extends Service> host, String authority, Account account, Bundle extras)
            throws Exception {
        Service service = Robolectric.buildService(host).create().get();
        IBinder binder = service.onBind(new Intent("android.content.SyncAdapter"));
        CountDownLatch finished = new CountDownLatch(1);
        // A one-element array lets the anonymous callback store the result even though the local
        // is final.
        SyncResult[] result = new SyncResult[1];
        // the sync manager calls as the system
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Heartbeats are ignored; only onFinished matters, since it stores the result and releases
        // the latch.
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                finished.countDown();
            }
        }, authority, account, extras == null ? new Bundle() : extras);
        // Reset straight after the call, so later binder calls in the test are not seen as coming
        // from the system.
        ShadowBinder.reset();
        long deadline = System.currentTimeMillis() + 30000;
        // Waits in 20 ms slices and idles the main looper between them; a sync that posts work to
        // the main thread would otherwise never finish.
        while (!finished.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline) {
                StringBuilder dump = new StringBuilder();
                for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    dump.append(e.getKey()).append('\n');
                    for (StackTraceElement el : e.getValue()) {
                        dump.append("    ").append(el).append('\n');
                    }
                }
                throw new AssertionError("sync of " + authority + " did not finish\n" + dump);
            }
        }
        return result[0];
    }
}
