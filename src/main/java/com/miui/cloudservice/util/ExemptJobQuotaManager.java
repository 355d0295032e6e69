/*
 * Keeps service bindings open to the sync services of chosen content authorities for one account.
 * bindAuthority starts a ComponentResolveTask on a cached thread pool. The task looks up the
 * authority's sync service through SyncAdapterResolver in the background, then on the main thread
 * calls back into bindService, which records the connection per authority. unbind and shutdown
 * cancel pending lookups before unbinding, so a cancelled lookup does not bind afterwards. Each
 * map holds at most one entry per authority, and after shutdown the executor rejects any new
 * lookup.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.cloud.common.XLogger;

public class ExemptJobQuotaManager {
    private Context context;
    private Account account;
    private ExecutorService executor;
    /**
     * Connections that bound successfully, keyed by authority. They are unbound through the same
     * context that bound them.
     */
    private final Map<String, ServiceConnection> boundConnections;
    /**
     * Lookups started by startResolveTask, keyed by authority. Entries stay after a task finishes
     * and are removed only by cancelTask or cancelAllTasks; cancelling a finished task has no
     * effect.
     */
    private final Map<String, ComponentResolveTask> pendingTasks;

    public ExemptJobQuotaManager(Context context, Account account) {
        this.context = context;
        this.account = account;
        executor = Executors.newCachedThreadPool();
        boundConnections = new ArrayMap<>();
        pendingTasks = new ArrayMap<>();
    }

    private void cancelTask(String authority) {
        ComponentResolveTask componentResolveTask = pendingTasks.get(authority);
        if (componentResolveTask == null) {
            return;
        }

        // cancel(true) keeps onPostExecute from running, so this lookup will not reach
        // bindService.
        componentResolveTask.cancel(true);
        pendingTasks.remove(authority);
    }

    private void unbindAll() {
        // Tasks are cancelled first so no lookup finishing later adds a connection after the map
        // is cleared.
        cancelAllTasks();
        for (ServiceConnection serviceConnection : boundConnections.values()) {
            context.unbindService(serviceConnection);
        }
        boundConnections.clear();
    }

    /**
     * Works for an authority with no pending task or no connection: each step is skipped when its
     * map has no entry.
     */
    public void unbind(String authority) {
        cancelTask(authority);

        ServiceConnection serviceConnection = boundConnections.get(authority);
        if (serviceConnection == null) {
            return;
        }
        context.unbindService(serviceConnection);
        boundConnections.remove(authority);
    }

    /**
     * Returns before the lookup runs; a repeat call cancels the earlier lookup for the same
     * authority.
     */
    public void bindAuthority(String authority) {
        startResolveTask(authority);
    }

    public void shutdown() {
        unbindAll();
        // Lookups already running may finish, but their tasks were cancelled above, so they do not
        // bind.
        executor.shutdown();
    }

    private ServiceConnection newConnection() {
        return new SyncServiceConnection(this);
    }

    /**
     * A repeat bind for the same authority replaces the map entry and unbinds the earlier
     * connection.
     */
    private void bindService(String authority, ComponentName componentName) {
        ServiceConnection serviceConnection = newConnection();
        try {
            // On a false return the new connection is not stored, and any earlier connection for
            // the authority stays in place.
            if (context.bindService(new Intent().setComponent(componentName), serviceConnection, Context.BIND_AUTO_CREATE)) {
                ServiceConnection previous = boundConnections.put(authority, serviceConnection);
                if (previous != null) {
                    context.unbindService(previous);
                }
            } else {
                XLogger.loge("ExemptJobQuotaManager", "bind componentName " + componentName + " for authority " + authority + " failed");
            }
        } catch (SecurityException ex) {
            XLogger.loge("ExemptJobQuotaManager", ex);
        }
    }

    private void cancelAllTasks() {
        for (ComponentResolveTask componentResolveTask : pendingTasks.values()) {
            componentResolveTask.cancel(true);
        }
        pendingTasks.clear();
    }

    private void startResolveTask(String authority) {
        cancelTask(authority);
        ComponentResolveTask componentResolveTask = new ComponentResolveTask(context, account, this, authority);
        componentResolveTask.executeOnExecutor(executor, new Void[0]);
        pendingTasks.put(authority, componentResolveTask);
    }

    // Resolves the sync service of an authority off the main thread, then binds to it.
    private static class ComponentResolveTask extends AsyncTask<Void, Void, ComponentName> {
        /**
         * Weak, so a pending lookup does not keep the manager alive; if the manager has been
         * collected, the result is dropped.
         */
        private WeakReference<ExemptJobQuotaManager> managerRef;
        private Context appContext;
        private Account account;
        private String authority;

        public ComponentResolveTask(Context context, Account account, ExemptJobQuotaManager manager, String authority) {
            // The application context is kept so the task holds no Activity.
            this.appContext = context.getApplicationContext();
            this.account = account;
            this.managerRef = new WeakReference<>(manager);
            this.authority = authority;
        }

        @Override
        protected ComponentName doInBackground(Void... discard) {
            // Runs on the executor thread. SyncAdapterResolver caches its map, so only the first
            // lookup in the process reads package data.
            return SyncAdapterResolver.getAuthorityComponents(appContext, account).get(authority);
        }

        @Override
        protected void onPostExecute(ComponentName componentName) {
            super.onPostExecute(componentName);

            if (componentName == null) {
                XLogger.loge("BindSyncServiceTask", "componentName is null for " + authority);
                return;
            }

            // Services from this package are skipped without binding.
            if (TextUtils.equals(componentName.getPackageName(), "com.miui.micloudsync")) {
                XLogger.logd("BindSyncServiceTask", "componentName from com.miui.micloudsync, no need to bind");
                return;
            }

            ExemptJobQuotaManager manager = managerRef.get();
            if (manager == null) {
                return;
            }

            manager.bindService(authority, componentName);
        }
    }
}
