/*
 * Helpers that format times, log long text in chunks, measure sync payloads and decide whether the
 * package behind a binder call passes a package check. The check starts from the calling uid or a
 * given package name and goes through isTrustedCaller, then isPkgValid. isPkgValid tries two fixed
 * names, system flags and a signature match before making a remote auth call. Successful auth
 * results are kept in authCache, and a failed auth call is reported through ProviderCaller.
 */
package com.xiaomi.cloudkit.common.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Binder
import com.google.gson.Gson
import com.xiaomi.cloudkit.dbsync.protocol.ClientToCloudDataRequest
import com.xiaomi.cloudkit.dbsync.server.protocol.ErrorCodes
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import miui.os.Build
import com.xiaomi.xms.authconnect.AuthConnect
import com.xiaomi.xms.authconnect.AuthParams
import com.xiaomi.xms.authconnect.AuthResult
import com.miui.cloudservice.util.AccountUtils

object CloudKitUtils {

    // Auth results per package, with the time they were fetched
    private val authCache = ConcurrentHashMap<String, Pair<Long, AuthResult>>()

    /**
     * Formats an epoch-millisecond time, so 0 with zone UTC and the default pattern gives
     * 1970-01-01 00:00:00; an invalid pattern makes DateTimeFormatter.ofPattern throw.
     */
    fun getReadableTime(
        time: Long = System.currentTimeMillis(),
        pattern: String = "yyyy-MM-dd HH:mm:ss",
        zoneId: ZoneId = ZoneId.systemDefault()
    ): String {
        val instant = Instant.ofEpochMilli(time)
        val zonedDateTime = instant.atZone(zoneId)
        val formatter = DateTimeFormatter.ofPattern(pattern)
        return zonedDateTime.format(formatter)
    }

    @JvmStatic
    fun logLongMessage(tag: String, message: String, isDebug: Boolean = false) {
        // Logs the message in 4000-character slices, so 9000 characters log as 4000, 4000 and
        // 1000, and an empty message logs nothing.
        var i = 0
        val max = 4000

        while (i < message.length) {
            val maxRange = minOf(i + max, message.length)
            val sub = message.substring(i, maxRange)
            CKLogger.i(tag, sub, isDebug)
            i = maxRange
        }
    }

    internal fun checkRequestPackagesIsInvalidate(context: Context): Boolean {
        // Outside a binder transaction, getCallingUid returns this process's own uid.
        val uid = Binder.getCallingUid()
        val pkgs = context.packageManager.getPackagesForUid(uid)

        if (pkgs.isNullOrEmpty()) {
            CKLogger.e("CloudKitUtils", "checkRequestPackagesIsInvalidate: calling pkg empty", false)
            return false
        }

        if (isTrustedCaller(context)) {
            return false
        }

        // Only the first package that shares the uid is checked.
        return isPkgValid(context, pkgs[0])
    }

    internal fun checkRequestPackagesIsInvalidate(context: Context, callingPkgName: String): Boolean {
        if (isTrustedCaller(context)) {
            return false
        }
        return isPkgValid(context, callingPkgName)
    }

    private fun isTrustedCaller(context: Context): Boolean {
        // If either condition holds, both overloads return false without running isPkgValid.
        if (Build.IS_INTERNATIONAL_BUILD) return true
        if (AccountUtils.isSameAccountOnSecondaryUser(context)) return true
        return false
    }

    private fun isPkgValid(context: Context, pkgName: String): Boolean {
        val pm = context.packageManager

        if (pkgName == "com.miui.cloudservice" ||
            pkgName == "com.miui.micloudsync"
        ) {
            return true
        }

        // Lookup failures are swallowed, so a missing package falls through to the signature and
        // auth steps.
        try {
            val ai = pm.getApplicationInfo(pkgName, 0)
            val flags = ai.flags
            if (flags and ApplicationInfo.FLAG_SYSTEM != 0 || flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0) {
                return true
            }
        } catch (ignored: Exception) {
        }

        try {
            // The package passes when its signature matches this app's signature.
            if (pm.checkSignatures(context.packageName, pkgName) == PackageManager.SIGNATURE_MATCH) {
                return true
            }
        } catch (ignored: Exception) {
        }

        val authResult = performAuthCheck(pkgName)

        CKLogger.d("CloudKitUtils", "isPkgValid: performAuthCheck result: $authResult", false)

        // Each failed auth result is reported before false is returned.
        if (authResult.isSuccess()) {
            return true
        } else {
            reportAuthFailure(context, pkgName, ErrorCodes.XMS_AUTH_FAIL, "xms auth fail: ${authResult.message}")
            return false
        }
    }

    private fun performAuthCheck(pkg: String): AuthResult {
        val now = System.currentTimeMillis()
        // Two threads that miss the cache at the same time may both call authSync; the later write
        // to the map wins.
        val hit = authCache[pkg]

        // Cached results are reused for 12 hours
        if (hit != null && now - hit.first < 1000 * 60 * 60 * 12) {
            return hit.second
        }

        val request = AuthParams().apply {
            scope = 20018L
            packageName = pkg
            timeout = 3000L
        }

        // The call runs synchronously on the current thread, with the 3000 ms timeout set in the
        // request.
        val response = AuthConnect.authSync(request)

        // Failures are never cached, so a package that failed is checked remotely again on each
        // call.
        if (response.isSuccess()) {
            authCache[pkg] = now to response
        }

        return response
    }

    private fun reportAuthFailure(context: Context, packageName: String, errorCodes: ErrorCodes, message: String) {
        val caller = ProviderCaller(context, packageName)
        // The package name is put in front of the message that is sent with the error code.
        caller.reportServiceError(errorCodes.code, "$packageName $message")
    }

    /**
     * Adds up the records across all requests; an empty list gives 0.
     */
    fun getRecordSize(syncMetaDataList: List<ClientToCloudDataRequest>): Int {
        var size = 0
        for (syncMetaData in syncMetaDataList) {
            size += syncMetaData.records.size
        }
        return size
    }

    fun <T> getSizeInBytes(o: T): Int {
        // Uses the UTF-8 byte length of the Gson JSON, so the string "é" serializes to three
        // characters that take 4 bytes.
        val json = Gson().toJson(o)
        return json.toByteArray(Charsets.UTF_8).size
    }

    fun isPackageInstalled(packageName: String, context: Context): Boolean {
        return try {
            // Only NameNotFoundException counts as not installed; any other exception propagates.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
