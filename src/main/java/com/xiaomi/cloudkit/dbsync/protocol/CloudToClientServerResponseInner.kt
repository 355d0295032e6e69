/*
 * Gson-mapped body of one server page for a package and records zone: container version, scope,
 * sync token and the server records it carries.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import com.google.gson.annotations.SerializedName

/**
 * hasMore is nullable, so a missing flag stays distinct from false.
 */
data class CloudToClientServerResponseInner(
    @SerializedName("pkgId")
    val pkgId: String,
    @SerializedName("containerVersion")
    val containerVersion: Long,
    @SerializedName("recordsZoneId")
    val recordsZoneId: Long,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("syncToken")
    val syncToken: String,
    @SerializedName("records")
    val records: List<ServerRecord>,
    @SerializedName("hasMore")
    val hasMore: Boolean? = null,
)
