/*
 * Request body for the cloud server, serialized only through Gson and not Parcelable, with a
 * numeric container version and zone id and a list of ServerRecord entries.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import com.google.gson.annotations.SerializedName

data class ClientToCloudServerParam(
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
)
