/*
 * Gson-mapped record as the server sends it, keyed by cloudId with type and content; opType,
 * status and eTag default to null.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import com.google.gson.annotations.SerializedName

data class ServerRecord(
    @SerializedName("opType")
    val opType: String? = null,
    @SerializedName("cloudId")
    val cloudId: String,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("recordType")
    val recordType: String,
    @SerializedName("eTag")
    val eTag: String? = null,
    @SerializedName("contentJson")
    val contentJson: Map<String, String>?,
)
