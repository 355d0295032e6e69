/*
 * Stores a list of synced cloud file records and reports success as a boolean.
 */
package com.xiaomi.cloudkit.filesync.cache.manager;

import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

import java.util.List;

public interface ISyncDataManager {

    boolean insertOrUpdateCloudFiles(List<SyncCloudFileInfo> fileInfoList);
}
