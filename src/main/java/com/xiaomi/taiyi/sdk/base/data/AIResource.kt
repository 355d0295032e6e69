/*
 * Describes a resource by id, version, path and type; fromJson also keeps the raw JSON and a
 * parsed JSONObject, from which PLUGIN resources take apkPath and libDir.
 */
package com.xiaomi.taiyi.sdk.base.data

import com.google.gson.reflect.TypeToken
import com.xiaomi.taiyi.sdk.base.utils.JsonUtil
import org.json.JSONObject

data class AIResource(
    var id: String,
    var version: Long,
    var path: String,
    var type: String
) {
    var jsonSource = ""
    private var jsonObject = JSONObject()

    /**
     * Non-PLUGIN types give null, and a missing key gives an empty string.
     */
    val apkPath get() = if (type == "PLUGIN") jsonObject.optString("apkPath") else null

    val libDir get() = if (type == "PLUGIN") jsonObject.optString("libDir") else null

    fun identifier() = identifier(id, version)

    companion object {
        @JvmStatic
        fun fromJson(json: String): AIResource? {
            val resource = JsonUtil.fromJson<AIResource>(json, object : TypeToken<AIResource>() {}.type)
            if (resource != null) {
                resource.jsonSource = json
                resource.jsonObject = JSONObject(json)
            }
            return resource
        }

        @JvmStatic
        fun identifier(id: String, ver: Long) = "$id:$ver"
    }
}
