/*
 * Gson-mapped request parameters for fetching records from the server: a page limit plus package,
 * container version, zone, scope and sync token.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import com.google.gson.annotations.SerializedName

data class CloudToClientServerParam(
    @SerializedName("limit") val limit: Int,
    @SerializedName("pkgId") val pkgId: String,
    @SerializedName("containerVersion") val containerVersion: Long,
    @SerializedName("recordsZoneId") val recordsZoneId: Long,
    @SerializedName("scope") val scope: String,
    @SerializedName("syncToken") val syncToken: String
)
