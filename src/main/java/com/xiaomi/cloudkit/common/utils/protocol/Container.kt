/*
 * Describes one container: its schema version, names and zone, the record types it syncs, and
 * optional file paths, as parsed by Gson.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

/**
 * Gson does not enforce Kotlin nullability, so a missing key can leave even the non-null fields
 * null at runtime.
 */
data class Container(
    @SerializedName("schemaVersion")
    val schemaVersion: Int,
    @SerializedName("containerName")
    val containerName: String,
    @SerializedName("containerId")
    val containerId: String,
    @SerializedName("zoneId")
    val zoneId: String,
    @SerializedName("recordTypes")
    val recordTypes: List<RecordType>,
    @SerializedName("fileType")
    val fileType: FileType?,
){
    override fun toString(): String {
        return "Container(schemaVersion=$schemaVersion, containerName=$containerName," +
                " containerId=$containerId, zoneId=$zoneId, recordTypes=$recordTypes," +
                " fileType=$fileType)"
    }
}
