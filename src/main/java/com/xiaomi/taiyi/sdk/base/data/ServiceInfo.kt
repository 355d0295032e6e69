/*
 * Describes a service by id, name, action and package, writing it into an AIBody under four
 * service_* keys that parse reads back, with the related AIHeaders kept in pack; localService
 * builds the fixed local entry for the calling app.
 */
package com.xiaomi.taiyi.sdk.base.data

import android.content.Context
import com.xiaomi.taiyi.sdk.transfer.data.AIBody
import com.xiaomi.taiyi.sdk.transfer.data.AIHeaders
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

data class ServiceInfo(
    val id: String,
    val name: String,
    val action: String,
    val packageName: String
) {
    var pack = AIHeaders()

    fun fill(body: AIBody) {
        body.putString("service_id", id)
        body.putString("service_name", name)
        body.putString("service_action", action)
        body.putString("service_package", packageName)
    }

    /**
     * Action and package are not compared, so any entry with the local id and name counts as
     * local.
     */
    fun isLocal() = (id == LOCAL_SERVICE_ID && name == LOCAL_SERVICE_NAME)

    companion object {
        const val LOCAL_SERVICE_ID = "localAbility"
        const val LOCAL_SERVICE_NAME = "com.xiaomi.taiyi.local.ability"
        const val LOCAL_SERVICE_ACTION = "com.xiaomi.taiyi.LOCAL_ABILITY"

        @JvmStatic
        fun localService(context: Context): ServiceInfo {
            val pkg = context.packageName
            return ServiceInfo(
                LOCAL_SERVICE_ID, LOCAL_SERVICE_NAME, LOCAL_SERVICE_ACTION, pkg
            ).apply { pack = AIHeaders(context) }
        }

        @JvmStatic
        fun parse(response: AIResponse): ServiceInfo? {
            val body = response.body
            var id = body.getString("service_id", "") ?: ""
            // id, name and action are required, and an absent or empty value makes parse return
            // null.
            if (id.isEmpty()) return null
            var name = body.getString("service_name", "") ?: ""
            if (name.isEmpty()) return null
            var action = body.getString("service_action", "") ?: ""
            if (action.isEmpty()) return null
            var packName = body.getString("service_package", "") ?: ""
            // An empty service_package falls back to the response headers' package, and parsing
            // fails only if both are empty.
            if (packName.isEmpty()) packName = response.headers.packageName
            if (packName.isEmpty()) return null
            return ServiceInfo(id, name, action, packName).apply {
                pack = response.headers
            }
        }
    }
}
