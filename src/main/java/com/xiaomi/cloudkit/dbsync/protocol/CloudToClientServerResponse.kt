/*
 * Gson-mapped top-level server reply with result and description text, a numeric code, a retriable
 * flag and a list of inner entries.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import com.google.gson.annotations.SerializedName

data class CloudToClientServerResponse(
    @SerializedName("result") val result: String,
    @SerializedName("description") val description: String,
    @SerializedName("data") val data: List<CloudToClientServerResponseInner>,
    @SerializedName("code") val code: Int,
    @SerializedName("retriable") val retriable: Boolean
)
