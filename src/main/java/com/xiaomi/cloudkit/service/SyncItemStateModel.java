/*
 * A closed family of request objects for sync status operations. Each carries a package name or a
 * list of names, plus the callback or value the operation needs. The private constructor lets only
 * the nested classes here extend it, so code that branches on the concrete type faces a fixed set
 * of cases. Fields are final and set only in constructors, while lists and the Bundle are stored
 * as given.
 */
package com.xiaomi.cloudkit.service;

import kotlin.jvm.functions.Function1;

import android.os.Bundle;

import java.util.List;

public abstract class SyncItemStateModel {

    /**
     * Private, so no class outside this one can subclass it.
     */
    private SyncItemStateModel() {}

    /**
     * Carries a listener to register for per-package status changes; RemoveStatusChangeCallback
     * carries one to unregister.
     */
    public static final class AddStatusChangeCallback extends SyncItemStateModel {
        private final IPkgInfoStatusChangeCallback callback;

        public AddStatusChangeCallback(IPkgInfoStatusChangeCallback callback) {
            super();
            this.callback = callback;
        }

        public final IPkgInfoStatusChangeCallback getCallback() {
            return callback;
        }
    }

    /**
     * Asks for one package's last sync time; the answer is delivered through callback.
     */
    public static final class GetLastSyncTime extends SyncItemStateModel {
        private final String pkg;
        /**
         * Function1 is Kotlin's one-argument function type, used raw here, so the types of the
         * value passed to it are not checked at compile time.
         */
        private final Function1 callback;

        public GetLastSyncTime(String pkg, Function1 callback) {
            super();
            this.pkg = pkg;
            this.callback = callback;
        }

        public final Function1 getCallback() {
            return callback;
        }

        public final String getPkg() {
            return pkg;
        }
    }

    /**
     * Asks for one package's sync status, answered through the raw Function1 callback.
     */
    public static final class GetSyncStatus extends SyncItemStateModel {
        private final String pkg;
        private final Function1 callback;

        public GetSyncStatus(String pkg, Function1 callback) {
            super();
            this.pkg = pkg;
            this.callback = callback;
        }

        public final Function1 getCallback() {
            return callback;
        }

        public final String getPkg() {
            return pkg;
        }
    }

    /**
     * Asks whether one package's sync switch is on, answered through callback.
     */
    public static final class IsSyncSwitchOn extends SyncItemStateModel {
        private final String pkg;
        private final Function1 callback;

        public IsSyncSwitchOn(String pkg, Function1 callback) {
            super();
            this.pkg = pkg;
            this.callback = callback;
        }

        public final Function1 getCallback() {
            return callback;
        }

        public final String getPkg() {
            return pkg;
        }
    }

    /**
     * Asks whether one package is currently syncing, answered through callback.
     */
    public static final class IsSyncing extends SyncItemStateModel {
        private final String pkg;
        private final Function1 callback;

        public IsSyncing(String pkg, Function1 callback) {
            super();
            this.pkg = pkg;
            this.callback = callback;
        }

        public final Function1 getCallback() {
            return callback;
        }

        public final String getPkg() {
            return pkg;
        }
    }

    /**
     * Unlike the single-package queries, this one takes several package names and replies through
     * ISyncStatusCallback, which can return a list of results in one call.
     */
    public static final class QuerySyncStatus extends SyncItemStateModel {
        /**
         * A raw List; getPkgs returns it as List<String> without any check on its elements.
         */
        private final List pkgs;
        private final ISyncStatusCallback callback;

        public QuerySyncStatus(List<String> pkgs, ISyncStatusCallback callback) {
            super();
            this.pkgs = pkgs;
            this.callback = callback;
        }

        public final ISyncStatusCallback getCallback() {
            return callback;
        }

        public final List<String> getPkgs() {
            return pkgs;
        }
    }

    /**
     * Carries the listener to drop; it is held as the same interface type used for registration.
     */
    public static final class RemoveStatusChangeCallback extends SyncItemStateModel {
        private final IPkgInfoStatusChangeCallback callback;

        public RemoveStatusChangeCallback(IPkgInfoStatusChangeCallback callback) {
            super();
            this.callback = callback;
        }

        public final IPkgInfoStatusChangeCallback getCallback() {
            return callback;
        }
    }

    /**
     * A sync request for one package, naming database zones and file zones separately, plus an
     * extras Bundle.
     */
    public static final class RequestSync extends SyncItemStateModel {
        private final String pkgName;
        private final List dbZones;
        private final List fileZones;
        private final Bundle extras;

        public RequestSync(String pkgName, List<String> dbZones, List<String> fileZones, Bundle extras) {
            super();
            this.pkgName = pkgName;
            this.dbZones = dbZones;
            this.fileZones = fileZones;
            this.extras = extras;
        }

        public final List<String> getDbZones() {
            return dbZones;
        }

        public final Bundle getExtras() {
            return extras;
        }

        public final List<String> getFileZones() {
            return fileZones;
        }

        public final String getPkgName() {
            return pkgName;
        }
    }

    /**
     * Carries the desired switch value for one package; it has no callback, so no reply is
     * modelled.
     */
    public static final class SetSyncSwitchState extends SyncItemStateModel {
        private final String pkg;
        private final boolean on;

        public SetSyncSwitchState(String pkg, boolean on) {
            super();
            this.pkg = pkg;
            this.on = on;
        }

        public final String getPkg() {
            return pkg;
        }

        public final boolean isOn() {
            return on;
        }
    }
}
