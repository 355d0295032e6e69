/*
 * Holds an installed app's ApplicationInfo together with its parsed ConfigData.
 */
package com.xiaomi.cloudkit.dbsync.utils

import android.content.pm.ApplicationInfo
import com.xiaomi.cloudkit.common.utils.protocol.ConfigData

internal data class AppConfig(
    val appInfo: ApplicationInfo,
    val configData: ConfigData,
)
