/*
 * Server reply read through Gson, holding result text, a description, a code, a retriable flag and
 * ClientToCloudServerResponseInner entries.
 */
package com.xiaomi.cloudkit.dbsync.protocol

import com.google.gson.annotations.SerializedName

data class ClientToCloudServerResponse(
    @SerializedName("result")
    val result: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("data")
    val data: List<ClientToCloudServerResponseInner>,
    @SerializedName("code")
    val code: Int,
    @SerializedName("retriable")
    val retriable: Boolean
)
