/*
 * One page of a cloud sync listing: the returned file infos, a sync token, and whether more pages
 * remain. The list reference is stored as given.
 */
package com.xiaomi.cloudkit.filesync.infos;

import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;

import java.util.List;

public class SyncPageInfo {

    public final boolean hasMore;
    public final String syncToken;
    public final List<SyncCloudFileInfo> fileInfos;

    public SyncPageInfo(boolean hasMore, String syncToken, List<SyncCloudFileInfo> fileInfos) {
        this.hasMore = hasMore;
        this.syncToken = syncToken;
        this.fileInfos = fileInfos;
    }

}
