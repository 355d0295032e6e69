/*
 * Lists the internal and external file paths a container covers, with a display name that may be
 * null, as parsed by Gson.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

data class FileType(
    @SerializedName("internalPaths")
    val internalPaths: List<String>,
    @SerializedName("externalPaths")
    val externalPaths: List<String>,
    @SerializedName("publicShowName")
    val publicShowName: String?
) {
    override fun toString(): String {
        return "FileType(internalPaths=$internalPaths, externalPaths=$externalPaths," +
                " publicShowName=$publicShowName)"
    }
}
