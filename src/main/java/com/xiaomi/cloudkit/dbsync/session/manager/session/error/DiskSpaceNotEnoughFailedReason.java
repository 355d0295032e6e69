/*
 * A failure reason for a session result that also carries the disk space cost; the constructor is
 * private, so newInstance is the only way to build one, always with the DISK_SPACE_NOT_ENOUGH
 * name.
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session.error;

import com.xiaomi.cloudkit.dbsync.session.manager.session.CloudKitBaseSession;

public class DiskSpaceNotEnoughFailedReason extends CloudKitBaseSession.Result.FailedReason {
    public final static String NAME_DISK_SPACE_NOT_ENOUGH= "DISK_SPACE_NOT_ENOUGH";
    public final long diskSpaceCost;

    private DiskSpaceNotEnoughFailedReason(String name, long diskSpaceCost) {
        super(name);
        this.diskSpaceCost = diskSpaceCost;
    }

    public static DiskSpaceNotEnoughFailedReason newInstance(long diskSpaceCost) {
        return new DiskSpaceNotEnoughFailedReason(NAME_DISK_SPACE_NOT_ENOUGH, diskSpaceCost);
    }
}
