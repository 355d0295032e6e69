/*
 * Ties a record type to the database it is stored in and the fields it carries, as parsed by Gson
 * from its SerializedName keys.
 */
package com.xiaomi.cloudkit.common.utils.protocol

import com.google.gson.annotations.SerializedName

data class RecordType(
    @SerializedName("name")
    val name: String,
    @SerializedName("databaseName")
    val databaseName: String,
    @SerializedName("fields")
    val fields: List<Field>
) {
    override fun toString(): String {
        return "RecordType(name=$name, databaseName="+databaseName+", fields=$fields)"
    }
}
