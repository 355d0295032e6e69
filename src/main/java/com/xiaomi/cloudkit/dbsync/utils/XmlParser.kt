/*
 * Collects cloud sync configurations from installed apps that declare com.cloudkit.config
 * metadata, but only after checking CTA consent. In the main process the check reads a permission
 * flag; in other processes it asks a provider through CKCTAQueryHelper. Each matching app's XML
 * resource is parsed into an AppConfig. Parsed configs are also stored in an in-memory map that
 * getConfigFromCache reads by package name.
 */
package com.xiaomi.cloudkit.dbsync.utils

import util.ProcessUtils
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.miui.cloudservice.util.PermissionUtils
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.ConfigUtil
import com.xiaomi.cloudkit.common.utils.protocol.ConfigData
import java.io.IOException
import org.xmlpull.v1.XmlPullParserException

internal object XmlParser {
    /**
     * Keyed by package name and written only by parseConfigs. Only entries with parsed ConfigData
     * go in, and a later parse overwrites the earlier entry.
     */
    private val configCache = mutableMapOf<String, AppConfig>()

    /**
     * Returns null until parseConfigs has parsed that package with parseXml true.
     */
    fun getConfigFromCache(packageName: String): AppConfig? {
        return configCache[packageName]
    }

    /**
     * With parseXml false no resource is read. Every app with the metadata key then gets a
     * placeholder ConfigData holding only its package name, and the cache is not changed.
     */
    fun parseConfigs(context: Context, parseXml: Boolean = true): List<AppConfig> {
        if (ProcessUtils.isMainProcess(context)) {
            if (!PermissionUtils.isPermissionFlagSet(context, "key_user_agree_sync_compliance_permission")) {
                CKLogger.i("XmlParser", "CTA is not allowed in parseConfigs in main process")
                return emptyList()
            }
        } else {
            val uri = Uri.parse("content://com.miui.cloudservice.provider.CTAStateCheckProvider")
            if (!CKCTAQueryHelper.queryCTAGrantedByProviderCall(context, uri)) {
                CKLogger.i("XmlParser", "CTA is not allowed in parseConfigs in non-main process")
                return emptyList()
            }
        }
        CKLogger.d("XmlParser", "parseConfigs after cta check")
        val configs = mutableListOf<AppConfig>()
        val packageManager = context.packageManager
        // GET_META_DATA is needed for metaData to be filled in; without it no app would match the
        // check below.
        val installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

        for (appInfo in installedApps) {
            if (appInfo.metaData != null && appInfo.metaData.containsKey("com.cloudkit.config")) {
                val resId = appInfo.metaData.getInt("com.cloudkit.config")
                try {
                    val configData = if (parseXml) {
                        packageManager.getResourcesForApplication(appInfo.packageName).getXml(resId).let {
                            ConfigUtil.INSTANCE.parseConfig(it)
                        }
                    } else {
                        null
                    }
                    // Null selects the placeholder branch, whose AppConfig is returned but not
                    // cached.
                    if (configData != null) {
                        AppConfig(appInfo = appInfo, configData = configData).also {
                            configs.add(it)
                            configCache[appInfo.packageName] = it
                        }
                    } else {
                        configs.add(
                            AppConfig(
                                appInfo,
                                ConfigData(appInfo.packageName, "", emptyList())
                            )
                        )
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    // Each catch only logs and skips this app; the loop goes on with the remaining
                    // apps.
                    CKLogger.e("XmlParser", "Error processing ${appInfo.packageName}: ${e.message}")
                } catch (e: XmlPullParserException) {
                    CKLogger.e("XmlParser", "XML parsing error for ${appInfo.packageName}: ${e.message}")
                } catch (e: IOException) {
                    CKLogger.e("XmlParser", "IO error for ${appInfo.packageName}: ${e.message}")
                } catch (e: Exception) {
                    CKLogger.e("XmlParser", "error for ${appInfo.packageName}: ${e.message}")
                }
            }
        }
        return configs
    }
}
