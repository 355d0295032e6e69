/*
 * Immutable value grouping a sync time, current eTag string and maxIgnoreETag.
 */
package com.xiaomi.cloudkit.dbsync.protocol

data class SyncToken(
    val syncTime: Long,
    val curETag: String,
    val maxIgnoreETag: Long,
)
