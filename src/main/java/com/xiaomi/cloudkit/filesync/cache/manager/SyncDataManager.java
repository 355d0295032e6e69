/*
 * Provides a process-wide singleton, created lazily by init, and a factory for ISyncDataManager
 * proxies. Each proxy is a new object that holds no reference to the singleton, so it can be
 * obtained before init runs. Its insertOrUpdateCloudFiles returns false for any list.
 */
package com.xiaomi.cloudkit.filesync.cache.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

import java.util.ArrayList;
import java.util.List;

public class SyncDataManager {
    public interface SyncDataChangedListener {
        void onSyncDataChanged();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SyncDataManager.SyncDataChangedListener> pendingItems = new ArrayList<>();

    private static SyncDataManager instance;

    private SyncDataManager(Context context) {}

    public static ISyncDataManager getSyncManagerProxy() {
        return new SyncDataProxy();
    }

    /**
     * Double-checked creation on the class monitor; repeated calls keep the first instance and
     * ignore later contexts.
     */
    public static void init(Context context) {
        if (null == instance) {
            synchronized (SyncDataManager.class) {
                if (null == instance) {
                    instance = new SyncDataManager(context);
                }
            }
        }
    }

    private static class SyncDataProxy implements ISyncDataManager {

        @Override
        public boolean insertOrUpdateCloudFiles(List<SyncCloudFileInfo> fileInfoList) {

            return false;
        }
    }
}
