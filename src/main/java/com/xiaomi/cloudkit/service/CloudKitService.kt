/*
 * Exposes the cloud sync engine to other apps as one bound binder, forwarding database-sync calls
 * to SchedulingManager and file calls to the download/upload session helpers and the listener
 * manager. Most binder methods run their body through checkRequestPackageAndProceed, so when that
 * check fails they return whatever default they set first: null, an empty list, 0 or a fixed
 * account. The status reads, getCloudServiceVersion and the status-callback methods skip that
 * check. onCreate initialises SchedulingManager and registers a session listener that onDestroy
 * removes again.
 */
package com.xiaomi.cloudkit.service

import android.accounts.Account
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException

import com.xiaomi.cloudkit.common.stat.CKStatHelper
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CloudKitUtils
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager
import com.xiaomi.cloudkit.filesync.manager.DownloadUploadListenerManager
import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo
import com.xiaomi.cloudkit.filesync.protocol.DownloadUploadListener
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo
import com.xiaomi.cloudkit.filesync.server.protocol.ManagementProtocol
import com.xiaomi.cloudkit.filesync.server.transport.Network
import com.xiaomi.cloudkit.filesync.session.helper.DownloadSessionHelper
import com.xiaomi.cloudkit.filesync.session.helper.UploadSessionHelper
import com.xiaomi.cloudkit.filesync.session.manager.DownloadSessionManager
import com.xiaomi.cloudkit.filesync.session.manager.SessionManager

import miui.accounts.ExtraAccountManager

class CloudKitService : Service() {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * One Stub instance serves every client, and calls from other processes arrive on binder
     * threads, not on the main looper.
     */
    private val binder = object : ICloudKitService.Stub() {

        // The action runs synchronously on the calling thread and only when
        // checkRequestPackagesIsInvalidate returns true, so a value the lambda assigns to a local
        // is readable right after this returns, and callers seed that local with their fallback
        // result.
        private fun checkRequestPackageAndProceed(action: () -> Unit) {
            // 检查请求包是否有效
            // 如果包有效，执行 action
            // 否则跳过执行
            if (CloudKitUtils.checkRequestPackagesIsInvalidate(this@CloudKitService.applicationContext)) {
                action()
            } else {
                CKLogger.d(TAG, "checkRequestPackageAndProceed invalid package")
            }
        }

        private fun recordRequestSyncStat(
            event: String,
            pkgName: String,
            dbZones: List<String>?,
            fileZones: List<String>?,
            bundle: Bundle?
        ) {
            // 记录请求同步统计，包含 dbZones，fileZones 和 extras
            CKStatHelper.INSTANCE.recordCountEvent(event) { p -> p.run {
                putString("ck_pkg_name", pkgName)
                putString("dbZones", dbZones?.joinToString(",") ?: "")
                putString("fileZones", fileZones?.joinToString(",") ?: "")
                bundle?.let { extras ->
                    extras.keySet()?.forEach { key ->
                        try {
                            // Each value is turned into text with toString, whatever its type in
                            // the bundle.
                            val value = extras.get(key)?.toString()
                            if (value != null) {
                                // 键最大 100 个字符，值最大 1000 个字符
                                putString(key.take(100), value.take(1000))
                            }
                        } catch (e: Exception) {
                            // Catching per key means one bad value is logged and skipped while the
                            // remaining keys are still recorded.
                            CKLogger.e(TAG, "Error processing extras for key: $key", e)
                        }
                    }
                }
            } }

        }

        // Not gated by the package check, so any bound caller can add a status callback.
        override fun addStatusChangeCallback(callback: IPkgInfoStatusChangeCallback) {
            SchedulingManager.addStatusChangeCallback(callback)
        }

        override fun cancleDownloadTask(pkg: String?) {
            checkRequestPackageAndProceed {
            }
        }

        // Removes the package's tasks from the download helper first and then the upload helper;
        // pkg is passed on as given, even when null.
        override fun cancleTask(pkg: String?) {
            checkRequestPackageAndProceed {
                DownloadSessionHelper.getInstance()
                    .removeTask(this@CloudKitService.applicationContext, pkg, null)
                UploadSessionHelper.getInstance()
                    .removeTask(this@CloudKitService.applicationContext, pkg, null)
            }
        }

        override fun cancleUploadTask(pkg: String?) {
            checkRequestPackageAndProceed {
            }
        }

        override fun createFolder(path: String?, name: String?): SyncCloudFileInfo? {
            // 使用 ManagementProtocol 创建一个文件夹
            // 使用 Network 类提供的允许任意网络的配置
            // 返回创建的文件夹的信息
            // 如果请求包无效，则返回 null
            var result: SyncCloudFileInfo? = null
            checkRequestPackageAndProceed {
                result = ManagementProtocol.createFolder(
                    Network.forAllowAnyNetwork(this@CloudKitService.applicationContext),
                    path,
                    name,
                    "",
                    "1",
                    ""
                )
            }
            return result
        }

        // The caller always gets a non-null Account: the fixed "no_account" one unless the package
        // check passes and ExtraAccountManager returns an account.
        override fun getAccount(): Account {
            var defaultAccount = Account("no_account", "com.xiaomi")
            checkRequestPackageAndProceed {
                val accountHelper = ExtraAccountManager.getXiaomiAccount(this@CloudKitService.applicationContext)
                if (accountHelper != null) {
                    defaultAccount = accountHelper
                }
            }
            return defaultAccount
        }

        // Reports this service's own package version, not the caller's, and needs no package
        // check; any exception while reading it is logged and leaves 0.
        override fun getCloudServiceVersion(): Long {
            var version = 0L
            val context = this@CloudKitService.applicationContext
            if (context != null) {
                try {
                    val packageManager: PackageManager = context.packageManager
                    val packageName = context.packageName

                    // 处理不同的 Android 版本
                    version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageManager.getPackageInfo(packageName, 0).longVersionCode
                    } else {
                        @Suppress("DEPRECATION")
                        packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
                    }
                } catch (e: Exception) {
                    CKLogger.e(TAG, "getCloudServiceVersion: exception", e)
                }
            }
            return version
        }

        override fun getDownloadList(): MutableList<FileDownloadInfo?>? {
            val mutableList = mutableListOf<FileDownloadInfo?>()
            checkRequestPackageAndProceed {
            }
            return mutableList
        }

        // Returns -1 when the scheduler has no record for the package; no package check is
        // applied.
        override fun getLastSyncTime(pkgName: String): Long {
            // 根据包名获取上次同步时间
            val pkgInfo = SchedulingManager.getPkgInfoByPkgName(pkgName)
            return pkgInfo?.lastSyncTime ?: -1
        }

        // Returns 1 for wifi-only and 0 otherwise, including when the package check fails; this
        // matches setNetworkSyncStrategy, where 1 selects WIFI_ONLY.
        override fun getNetworkSyncStrategy(pkg: String): Int {
            var result = 0
            checkRequestPackageAndProceed {
                CKLogger.d(TAG, "getNetworkSyncStrategy  " + pkg + " " + SchedulingManager.isWifiOnly(pkg))
                if (SchedulingManager.isWifiOnly(pkg)) {
                    result = 1
                }
            }
            return result
        }

        // Clients receive the enum ordinal, so reordering SchedulingManager.Status changes the
        // numbers they see; a missing record or null status reports PENDING's ordinal, the same as
        // a real pending package.
        override fun getSyncStatus(pkgName: String): Int {
            var status = SchedulingManager.Status.PENDING
            val pkgInfo = SchedulingManager.getPkgInfoByPkgName(pkgName)
            if (pkgInfo != null) {
                status = pkgInfo.pkgInfoStatus ?: SchedulingManager.Status.PENDING
            }
            return status.ordinal
        }

        override fun getUploadList(): MutableList<FileUploadInfo?>? {
            val mutableList = mutableListOf<FileUploadInfo?>()
            checkRequestPackageAndProceed {

            }
            return mutableList
        }

        override fun isSyncSwitchOn(pkg: String): Boolean {
            return SchedulingManager.isSyncSwitchOn(pkg)
        }


        // True only for PENDING, WAIT_SYNC or SYNCING; a missing record, a null status or any
        // other status such as FAIL gives false.
        override fun isSyncing(pkgName: String): Boolean {
            // 根据包名获取同步状态
            val pkgInfo = SchedulingManager.getPkgInfoByPkgName(pkgName)
            if (pkgInfo != null) {
                val status = pkgInfo.pkgInfoStatus ?: return false
                if (status === SchedulingManager.Status.PENDING
                    || status === SchedulingManager.Status.WAIT_SYNC
                    || status === SchedulingManager.Status.SYNCING
                ) {
                    return true
                }
            }
            return false
        }

        // Produces one result per input name in input order, so duplicate names give duplicate
        // entries, and calls the callback once with the whole list; when the package check fails
        // the callback is never called.
        override fun querySyncStatus(
            packageNames: List<String>,
            callback: ISyncStatusCallback
        ) {
            checkRequestPackageAndProceed {
                val results = ArrayList<SyncStatusResult>(packageNames.size)
                for (pkg in packageNames) {
                    val pkgInfo = SchedulingManager.getPkgInfoByPkgName(pkg)
                    val isSyncSwitchOpen = SchedulingManager.isSyncSwitchOn(pkg)
                    val status = pkgInfo?.pkgInfoStatus
                    // Uses the same three statuses as isSyncing, so both methods agree for a given
                    // package.
                    val isSyncing =
                        (status == SchedulingManager.Status.PENDING
                                || status == SchedulingManager.Status.WAIT_SYNC
                                || status == SchedulingManager.Status.SYNCING)
                    val isLastSyncFailed =
                        (status == SchedulingManager.Status.FAIL)
                    // A package with no record still gets an entry: not syncing, not failed, empty
                    // fail reason and lastSyncTime -1.
                    results.add(
                        SyncStatusResult(
                            pkg,
                            isSyncSwitchOpen,
                            isSyncing,
                            isLastSyncFailed,
                            pkgInfo?.failReason ?: "",
                            pkgInfo?.lastSyncTime ?: -1
                        )
                    )
                }
                callback.onResult(results)
            }
        }


        // Listeners are keyed by pkg alone; a null pkg registers nothing.
        override fun regiestDownloadUploadListener(
            pkg: String?,
            token: String?,
            listener: DownloadUploadListener?
        ) {
            // 如果包有效，则注册下载/上传监听器到监听器管理器中
            checkRequestPackageAndProceed {
                if (pkg != null) {
                    DownloadUploadListenerManager.getInstance()
                        .registerListener(pkg, listener)
                }
            }
        }

        override fun removeStatusChangeCallback(callback: IPkgInfoStatusChangeCallback) {
            SchedulingManager?.removeStatusChangeCallback(callback)
        }

        override fun requestDelete(requestList: MutableList<DeleteItemInfo?>?): Boolean {
            return false
        }

        override fun requestDownload(uploadInfo: MutableList<FileDownloadInfo?>): String {
            return ""
        }

        // The "requestSync" event is recorded for every call before the package check and
        // "requestSyncReceived" only after it passes, so the gap between the two counts shows how
        // many requests were turned away.
        @Throws(RemoteException::class)
        override fun requestSync(
            pkgName: String,
            dbZones: List<String>?,
            fileZones: List<String>?,
            extras: Bundle?
        ) {
            recordRequestSyncStat("requestSync", pkgName, dbZones, fileZones, extras)
            checkRequestPackageAndProceed {
                CKLogger.d(TAG, "CloudKitService after checkRequestPackageAndProceed do requestSync")
                recordRequestSyncStat("requestSyncReceived", pkgName, dbZones, fileZones, extras)
                try {
                    // Null zone lists and extras become an empty list or an empty Bundle, and any
                    // scheduler exception is caught and logged so it does not reach the remote
                    // caller.
                    SchedulingManager.requestSync(pkgName, dbZones ?:emptyList(), fileZones?: emptyList(), extras ?: Bundle())
                } catch (e: Exception) {
                    CKLogger.e(TAG, "Error in SchedulingManager.requestSync", e)
                }
            }
        }

        override fun setNetworkSyncStrategy(pkg: String, strategy: Int) {
            checkRequestPackageAndProceed {
                CKLogger.d(TAG, "setNetworkSyncStrategy  " + pkg + "  " + strategy)
                // Only 1 selects WIFI_ONLY; any other value, e.g. 0 or 2, selects ALL.
                if (strategy == 1) {
                    SchedulingManager
                        .setNetworkSetting(pkg, SchedulingManager.NetworkState.WIFI_ONLY)
                } else {
                    SchedulingManager
                        .setNetworkSetting(pkg, SchedulingManager.NetworkState.ALL)
                }
            }
        }

        override fun setSyncSwitchState(pkg: String, enable: Boolean) {
            checkRequestPackageAndProceed {
                SchedulingManager.setSyncSwitchState(pkg, enable)
            }
        }

        override fun requestUpload(uploadInfo: MutableList<FileUploadInfo?>) {
        }

        // Unregisters by pkg alone; a null pkg does nothing.
        override fun unRegiestDownloadUploadListener(
            pkg: String?,
            token: String?
        ) {
            checkRequestPackageAndProceed {
                if (pkg != null) {
                    DownloadUploadListenerManager.getInstance().unregisterListener(pkg)
                }
            }
        }
    }

    /**
     * Every bind, whatever the intent, gets the same binder instance.
     */
    override fun onBind(intent: Intent): IBinder? {
        CKLogger.i("CloudKitService", "onBind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        CKLogger.i("CloudKitService", "onCreate")
        // The scheduler is initialised here with the service, which Android does before onBind
        // hands the binder to any client.
        SchedulingManager.init(this)
        // sessionManagerListener is a property initialised at construction, so it is already set
        // here even though it is declared below onCreate.
        DownloadSessionManager.getInstance().addListener(sessionManagerListener)
    }

    /**
     * Held in a field so onDestroy removes the exact object that onCreate added.
     */
    private val sessionManagerListener = object :
            SessionManager.SessionManagerListener {
            override fun onSessionChanged() {

            }

            override fun onSessionStageProgressChanged() {

            }

            override fun onSessionStatusChanged() {

            }

        }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy, pairing with the registration in
        // onCreate.
        DownloadSessionManager.getInstance().removeListener(sessionManagerListener)
        super.onDestroy()
    }


    companion object {
        private const val TAG = "CloudKitService"
    }
}
