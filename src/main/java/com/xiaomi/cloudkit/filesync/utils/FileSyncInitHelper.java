/*
 * Starts the file-sync stack from one Context. It initializes the network, core, transfer and
 * service layers, then the account manager and caches, and last the upload, download and sync
 * session managers, each of which may start a session. Every component gets the application
 * context, not the passed one. The class also holds a process-wide move-data support flag that
 * defaults to true.
 */
package com.xiaomi.cloudkit.filesync.utils;

import core.CoreInitializer;

import transfer.FileTransfer;

import service.ServiceManager;

import android.content.Context;

import com.xiaomi.cloudkit.filesync.cache.manager.SessionJobManager;
import com.xiaomi.cloudkit.filesync.cache.manager.SyncDataManager;
import com.xiaomi.cloudkit.filesync.manager.MiDriveAccountManager;
import com.xiaomi.cloudkit.filesync.manager.NetworkManager;
import com.xiaomi.cloudkit.filesync.session.manager.DownloadSessionManager;
import com.xiaomi.cloudkit.filesync.session.manager.SyncSessionManager;
import com.xiaomi.cloudkit.filesync.session.manager.UploadSessionManager;

public class FileSyncInitHelper {

    /**
     * A plain static field with no synchronization; its default is true until setSupportMoveData
     * changes it.
     */
    private static boolean supportMoveData = true;

    /**
     * Runs in this fixed order, ending with the session managers that may start sessions right
     * away. Anything a session needs must be initialized above them.
     */
    public static void init(Context context) {
        NetworkManager.init(context.getApplicationContext());
        CoreInitializer.init(context.getApplicationContext());
        FileTransfer.init(context.getApplicationContext());
        ServiceManager.getInstance().init(context.getApplicationContext(), "brivator");
        MiDriveAccountManager.getInstance().init(context.getApplicationContext());
        SessionJobManager.init(context.getApplicationContext());
        SyncDataManager.init(context.getApplicationContext());
        UploadSessionManager.getInstance().initAndMaybeStartSession(context.getApplicationContext());
        DownloadSessionManager.getInstance().initAndMaybeStartSession(context.getApplicationContext());
        SyncSessionManager.getInstance().initAndMaybeStartSession(context.getApplicationContext());
    }

    public static boolean isSupportMoveData() {
        return supportMoveData;
    }

    public static void setSupportMoveData(boolean supportMoveData) {
        FileSyncInitHelper.supportMoveData = supportMoveData;
    }
}
