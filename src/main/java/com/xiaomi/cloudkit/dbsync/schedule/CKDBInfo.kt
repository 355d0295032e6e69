/*
 * Holds the database half of one package's sync state, starting as PENDING in PUSH mode with zero
 * sizes and an empty synchronized zone set.
 */
package com.xiaomi.cloudkit.dbsync.schedule

import java.util.Collections
import java.util.HashSet

/**
 * Each field is volatile individually, so updating several fields together is not one atomic step.
 */
data class CKDBInfo(
    var zones: MutableSet<String> = Collections.synchronizedSet(HashSet()),
    @Volatile
    var status: SchedulingManager.Status = SchedulingManager.Status.PENDING,
    @Volatile
    var failCode: Int = 0,
    @Volatile
    var failReason: String? = null,
    @Volatile
    var totalSize: Long = 0,
    @Volatile
    var sizeProgress: Long = 0,
    @Volatile
    var isBg: Boolean = false,
    @Volatile
    var needRetry: Boolean = false,
    @Volatile
    var mode: SchedulingManager.Mode = SchedulingManager.Mode.PUSH
)
