/*
 * Holds a package's sync configuration, its environment and its containers, as parsed by Gson from
 * the SerializedName keys; toString labels it Configuration.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("pkg")
    val pkg: String,
    @SerializedName("env")
    val env: String,
    @SerializedName("containers")
    val containers: List<Container>,
) {
    override fun toString(): String {
        return "Configuration(pkg='$pkg', env='$env', containers=${containers.joinToString()})"
    }
}
