/*
 * Gson-mapped JSON form of one server response entry, holding a result code, package and zone
 * identifiers, scope, sync token and the returned records.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import com.google.gson.annotations.SerializedName

data class ClientToCloudServerResponseInner(
    @SerializedName("opResult") val opResult: Int,
    @SerializedName("pkgId") val pkgId: String,
    @SerializedName("containerVersion") val containerVersion: Long,
    @SerializedName("recordsZoneId") val recordsZoneId: Long,
    @SerializedName("scope") val scope: String,
    @SerializedName("syncToken") val syncToken: String,
    @SerializedName("records") val records: List<ServerRecord>,
    @SerializedName("hasMore") val hasMore: Boolean? = null
)
