/*
 * Names one field of a record type and gives its type string; target stays null when the JSON
 * omits it.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

data class Field(
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("target")
    val target: String? = null
) {
    override fun toString(): String {
        return "Field(name=$name, type=$type, target=$target)"
    }
}
