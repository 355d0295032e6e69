/*
 * Combines a package's priority and last sync time with its file and database state, and derives
 * one fail reason and one overall status from the two halves.
 */
package com.xiaomi.cloudkit.dbsync.schedule

data class CKPkgInfo(
    val pkg: String,
    @Volatile
    var priority: SchedulingManager.SyncPriority,
    @Volatile
    var lastSyncTime: Long? = -1,
    @Volatile
    @set:JvmName("setFailReason")
    var customFailReason: String? = "",
    val ckDBInfo: CKDBInfo,
    val ckFileInfo: CKFileInfo
) {
    /**
     * The file reason wins; a null falls back to the database reason, then to "", so the result is
     * never null.
     */
    val failReason: String?
        get() = ckFileInfo.failReason ?: (ckDBInfo.failReason
            ?: "")
    /**
     * A null lastSyncTime reads as -1, the same as the default.
     */
    val lastSyncTimeValue: Long
        get() = lastSyncTime ?: -1
    val pkgInfoStatus: SchedulingManager.Status
        get() {
            val fileStatus = ckFileInfo.status
            val dbStatus = ckDBInfo.status
            // Ordered by precedence, so file FAIL with db SYNCING gives SYNCING; WAIT_SYNC is
            // checked only on the database side, so file WAIT_SYNC with db SUCCESS gives SUCCESS.
            return when {
                fileStatus == SchedulingManager.Status.SYNCING || dbStatus == SchedulingManager.Status.SYNCING ->
                    SchedulingManager.Status.SYNCING

                fileStatus == SchedulingManager.Status.CANCELED || dbStatus == SchedulingManager.Status.CANCELED ->
                    SchedulingManager.Status.CANCELED

                fileStatus == SchedulingManager.Status.FAIL || dbStatus == SchedulingManager.Status.FAIL ->
                    SchedulingManager.Status.FAIL

                dbStatus == SchedulingManager.Status.WAIT_SYNC ->
                    SchedulingManager.Status.WAIT_SYNC

                fileStatus == SchedulingManager.Status.PENDING || dbStatus == SchedulingManager.Status.PENDING ->
                    SchedulingManager.Status.PENDING

                else -> SchedulingManager.Status.SUCCESS
            }
        }

    /**
     * Prints customFailReason under the label failReason and leaves out the derived properties.
     */
    override fun toString(): String {
        return "CKPkgInfo(pkg=$pkg, priority=$priority, lastSyncTime=$lastSyncTime, failReason=$customFailReason, ckDBInfo=$ckDBInfo, ckFileInfo=$ckFileInfo)"
    }
}
