/*
 * Holds the file half of one package's sync state; it matches CKDBInfo field for field and differs
 * only in its default mode, PULL_PUSH.
 */
package com.xiaomi.cloudkit.dbsync.schedule

import java.util.Collections
import java.util.HashSet

/**
 * Equality compares every field, zones included.
 */
data class CKFileInfo(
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
    var mode: SchedulingManager.Mode = SchedulingManager.Mode.PULL_PUSH
)
