/*
 * Coordinates per-package sync scheduling as a process-wide singleton. init starts one background
 * thread that builds the switch, queue and network-setting repositories over a shared CKDBHelper.
 * Most public methods call awaitInitialized first, so they block until that thread finishes.
 * requestSync turns a request into a pending CKPkgInfo in the queue. startSession, cancelSync and
 * fileSync post their session work to the main thread. notifyStatusChange reduces a package's
 * state to a SyncStatusResult and pushes it to registered callbacks only when it differs from the
 * last one sent.
 */
package com.xiaomi.cloudkit.dbsync.schedule

import android.content.Context
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CloudKitUtils
import com.xiaomi.cloudkit.dbsync.session.manager.CloudKitSessionManager
import com.xiaomi.cloudkit.dbsync.session.manager.session.DatabaseSession
import com.xiaomi.cloudkit.dbsync.session.manager.session.params.DatabaseSessionParams
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller
import com.xiaomi.cloudkit.filesync.session.BaseSession
import com.xiaomi.cloudkit.filesync.session.FileSyncSession
import com.xiaomi.cloudkit.filesync.session.helper.SyncSessionHelper
import com.xiaomi.cloudkit.filesync.utils.AccountUtils
import com.xiaomi.cloudkit.filesync.utils.FileSyncInitHelper
import com.xiaomi.cloudkit.service.IPkgInfoStatusChangeCallback
import com.xiaomi.cloudkit.service.SyncStatusResult
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import miui.accounts.ExtraAccountManager
import miui.os.Build

object SchedulingManager {

    /**
     * Assigned in init from context.applicationContext; reading it before init runs throws,
     * because it is lateinit.
     */
    lateinit var appContext: Context
    /**
     * Bound to the main looper, so database session start, cancellation and file-sync task
     * submission all run on the main thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // ── 初始化控制 ──────────────────────────────────
    @Volatile
    private var initialized = false
    /**
     * Only read and written inside synchronized(this) in init. If the background init throws, this
     * stays true and initialized stays false, so later init calls do not start another attempt.
     */
    private var initStarted = false
    /**
     * Count of one, released exactly once by the finally block in initInBackground, whether or not
     * that method succeeded.
     */
    private val initLatch = java.util.concurrent.CountDownLatch(1)

    // ── 数据仓库 ─────────────────────────────────
    private lateinit var syncSwitchRepository: SyncSwitchRepository
    private lateinit var pkgQueueManager: PkgQueueManager
    private lateinit var networkSettingRepository: NetworkSettingRepository

    // ── 通知广播 ─────────────────────────────────────
    private val statusChangeCallbacks =
        java.util.concurrent.CopyOnWriteArrayList<com.xiaomi.cloudkit.service.IPkgInfoStatusChangeCallback>()
    // 上次推送的结果缓存（diff 检测用）
    private var lastStatusResults: Map<String, SyncStatusResult> = emptyMap()

    /**
     * Registered with CloudKitSessionManager when a database session is started; every override
     * here has an empty body.
     */
    private val cloudKitSessionManagerListener: CloudKitSessionManager.CloudKitSessionManagerListener =
        object : CloudKitSessionManager.CloudKitSessionManagerListener {
            override fun onSessionStageProgressChanged() {
            }

            override fun onSessionChanged() {
            }

            override fun onSizeProgressUpdate(pkgInfo: CKPkgInfo) {
            }

            override fun onPkgInfoCompleted(pkgInfo: CKPkgInfo) {
            }

            override fun onSessionStatusChanged() {
            }
        }

    // ================================================================
    // 初始化
    // ================================================================

    @JvmStatic
    fun init(context: Context) {
        // Guards against two threads racing; initStarted flips here, so a second init call before
        // the background thread finishes does not start another one.
        synchronized(this) {
            // Both flags are checked because initialized only turns true after the background
            // thread ends, while initStarted turns true at once.
            if (!initialized && !initStarted) {
                initStarted = true
                appContext = context.applicationContext
                FileSyncInitHelper.init(context)
                // Database setup runs off the calling thread; callers that need the repositories
                // wait on initLatch instead.
                Thread {
                    initInBackground(context)
                }.start()
            }
        }
    }

    private fun initInBackground(context: Context) {
        try {
            // One helper instance is shared by all three repositories.
            val dbHelper = CKDBHelper(context)

            val dbSyncSwitch = SyncSwitchRepository(dbHelper)
            // The cache is loaded before the field is assigned, so the field never holds a
            // repository whose cache has not been loaded.
            dbSyncSwitch.initializeCache()
            syncSwitchRepository = dbSyncSwitch

            pkgQueueManager = PkgQueueManager(dbHelper)
            networkSettingRepository = NetworkSettingRepository(dbHelper)

            // Set last. Because this is a volatile write, a thread that reads initialized as true
            // also sees the lateinit fields assigned above.
            initialized = true
        } finally {
            // In finally so waiters are released even on failure; awaitInitialized then returns
            // false.
            initLatch.countDown()
        }
    }

    // ── 初始化等待机制 ───────────────────────────────
    private fun awaitInitialized(): Boolean {
        // On international builds every guarded method returns its default at once (false, null,
        // empty list or no action) without waiting.
        if (Build.IS_INTERNATIONAL_BUILD) {
            return false
        }
        // Blocks the calling thread until the background thread finishes. If initInBackground
        // throws, the latch is still released and callers get false.
        if (!initialized) {
            // Blocks indefinitely if init was never called, since nothing else counts the latch
            // down.
            initLatch.await()
        }
        return initialized
    }

    // ================================================================
    // 状态广播
    // ================================================================

    fun addStatusChangeCallback(callback: com.xiaomi.cloudkit.service.IPkgInfoStatusChangeCallback) {
        if (!awaitInitialized()) return
        // addIfAbsent keeps one entry per callback, so a repeated registration does not lead to
        // duplicate notifications.
        statusChangeCallbacks.addIfAbsent(callback)
    }

    fun removeStatusChangeCallback(callback: com.xiaomi.cloudkit.service.IPkgInfoStatusChangeCallback) {
        if (!awaitInitialized()) return
        statusChangeCallbacks.remove(callback)
    }

    /**
     * 分发状态变化通知。
     * - 计算派生字段
     * - diff 新旧结果，没变化就跳过
     * - 遍历所有回调推送
     */
    fun notifyStatusChange(pkgInfo: CKPkgInfo) {
        val syncStatus = pkgInfo.pkgInfoStatus
        val isSyncing =
            syncStatus == Status.PENDING ||
                    syncStatus == Status.WAIT_SYNC ||
                    syncStatus == Status.SYNCING
        val finishTime = pkgInfo.lastSyncTimeValue
        val isSyncFailed = syncStatus == Status.FAIL
        // Reads the repository directly, without awaitInitialized.
        val isSyncSwitchOn = syncSwitchRepository.isSyncSwitchOn(pkgInfo.pkg)
        val failReason = if (isSyncFailed) {
            // A reason is reported only for FAIL; a null reason becomes an empty string. For
            // SUCCESS, any stored reason is dropped.
            pkgInfo.failReason ?: ""
        } else {
            ""
        }
        val syncStatusResult = SyncStatusResult(
            pkgInfo.pkg, isSyncSwitchOn, isSyncing,
            isSyncFailed, failReason, finishTime
        )
        // diff：相同则跳过
        if (lastStatusResults[pkgInfo.pkg] == syncStatusResult) {
            // An unchanged result for the same package is not pushed again.
            return
        }
        // 更新缓存
        val updated = lastStatusResults.toMutableMap()
        updated[pkgInfo.pkg] = syncStatusResult
        // The cached map is replaced with a new copy rather than changed in place.
        lastStatusResults = updated

        // 推送所有回调
        val iterator = statusChangeCallbacks.iterator()
        // CopyOnWriteArrayList iterates over a snapshot, so removing a callback at 179 during this
        // loop does not throw and does not affect the current pass.
        while (iterator.hasNext()) {
            val callback = iterator.next()
            try {
                callback.onStatusChanged(syncStatusResult.packageName, syncStatusResult)
            } catch (e: android.os.DeadObjectException) {
                com.xiaomi.cloudkit.common.utils.CKLogger.e(
                    "SchedulingManager",
                    "Callback is dead, removing from list",
                    e
                )
                // A dead binder is removed for good. Other exceptions only log and keep the
                // callback.
                statusChangeCallbacks.remove(callback)
            } catch (e: Exception) {
                com.xiaomi.cloudkit.common.utils.CKLogger.e(
                    "SchedulingManager",
                    "Failed to notify callback",
                    e
                )
            }
        }
    }

    fun queryTask(count: Int): List<Set<CKPkgInfo>> {
        if (!awaitInitialized()) return emptyList()
        return pkgQueueManager.queryTask(count)
    }

    // ================================================================
    // 调度
    // ================================================================

    fun requestSync(
        pkgName: String,
        dbZones: List<String>,
        fileZones: List<String>,
        bundle: Bundle?
    ) {
        if (!awaitInitialized()) return
        // Example: "PULL_PUSH" gives PULL_PUSH. An unknown name such as "x", a missing key or a
        // null bundle all give PUSH.
        val mode: Mode = bundle?.getString("sync_mode")?.let {
            try {
                Mode.valueOf(it)
            } catch (e: IllegalArgumentException) {
                Mode.PUSH
            }
        } ?: Mode.PUSH

        CKLogger.i("SchedulingManager", "CKSyncStatus: start schedule pkg: $pkgName dbZones: $dbZones fileZones: $fileZones at ${CloudKitUtils.getReadableTime()}  mode is $mode")
        // force_sync true gives HIGH priority; otherwise, including when the bundle is null,
        // NORMAL.
        val forceSync = bundle?.getBoolean("force_sync", false) ?: false
        val priority =
            if (forceSync) SyncPriority.HIGH else SyncPriority.NORMAL;
        // Both parts start as PENDING with the given zones. The database part uses the requested
        // mode, while the file part is always PULL_PUSH.
        val pkgInfo =
            CKPkgInfo(
                pkgName, priority,
                ckDBInfo = CKDBInfo(dbZones.toMutableSet(), Status.PENDING, 0, null, 0L, 0L, false, mode = mode),
                ckFileInfo = CKFileInfo(fileZones.toMutableSet(), Status.PENDING, 0, null, 0L, 0L, false, mode = Mode.PULL_PUSH)
            )
        pkgInfo.lastSyncTime
        // forceSync is also passed to the queue, which decides how the new entry merges with one
        // already queued.
        pkgQueueManager.toPendingExceptSyncing(pkgInfo, forceSync)
    }

    fun startSession() {
        CKLogger.d("SchedulingManager", "start database Session")
        if (!awaitInitialized()) return
        mainHandler.post {
            startDBSyncInternal()
        }
    }

    private fun startDBSyncInternal() {
        // A session is started only when none is current; otherwise this call does nothing and the
        // running session keeps working.
        if (CloudKitSessionManager.getInstance().currentSession == null) {
            CloudKitSessionManager.getInstance().addListener(cloudKitSessionManagerListener)
            val session = CloudKitSessionManager.getInstance()
                .start(
                    appContext,
                    DatabaseSessionParams(
                        ExtraAccountManager.getXiaomiAccount(
                            appContext
                        ),
                        false,
                        false
                    )
                ) as DatabaseSession
            // Prompts the new session to pull work, which goes through queryTask.
            session.notifyNeedQueryTask()
        }
    }

    internal fun cancelSync(pkgName: String) {
        if (!awaitInitialized()) return
        // Waits for init on the calling thread, then does the cancellation on the main thread.
        mainHandler.post {
            pkgQueueManager.cancelSync(pkgName)
        }
    }

    fun updatePkgInfo(pkgInfo: CKPkgInfo) {
        if (!awaitInitialized()) return
        pkgQueueManager.persistPkgInfo(pkgInfo)
    }

    fun getPkgInfoByPkgName(pkgName: String): CKPkgInfo? {
        if (!awaitInitialized()) return null
        return  pkgQueueManager.getPkgInfoByPkgName(pkgName)
    }

    fun isWifiOnly(pkg: String): Boolean {
        if (!awaitInitialized()) return false
        return  networkSettingRepository.isNetworkSettingWifiOnly(pkg)
    }

    private fun getCKFileSyncSession(): FileSyncSession? {
        return SyncSessionHelper.getSyncSession()
    }

    fun fileSync(pkgInfo: CKPkgInfo) {
        CKLogger.d(
            "SchedulingManager",
            "fileSync start: $pkgInfo"
        )
        // 跳过空 zones
        val zonesEmpty = synchronized(pkgInfo.ckFileInfo.zones) {
            pkgInfo.ckFileInfo.zones.isEmpty()
        }
        if (zonesEmpty) {
            // With no file zones there is nothing to sync, so the file part is marked SUCCESS and
            // persisted without touching any session.
            pkgInfo.ckFileInfo.status = Status.SUCCESS
            updatePkgInfo(pkgInfo)
            CKLogger.d(
                "SchedulingManager",
                "fileSync: zones is empty, mark SUCCESS and return"
            )
            return
        }
        mainHandler.post {
            var ckFileSyncSession = getCKFileSyncSession()
            // A new session is started when there is none, or when the existing one is at FINISH
            // or END; otherwise the task joins the running session.
            if (ckFileSyncSession == null || ckFileSyncSession.execStage == FileSyncSession.SyncStage.FINISH || ckFileSyncSession.execStage == BaseSession.Stage.END) {
                ckFileSyncSession = SyncSessionHelper.startSyncSession(
                    appContext,
                    AccountUtils.getAccount(appContext), false
                )
            }
            ckFileSyncSession.addFileSyncTask(pkgInfo)
        }
    }

    fun isSyncSwitchOn(pkg: String): Boolean {
        if (!awaitInitialized()) return false
        return syncSwitchRepository.isSyncSwitchOn(pkg)
    }

    fun setNetworkSetting(pkg: String, networkState: NetworkState) {
        if (!awaitInitialized()) return
        networkSettingRepository.setNetworkSetting(pkg, networkState)
        // Tells the session manager whether the package is now limited to Wi-Fi (true only for
        // WIFI_ONLY).
        CloudKitSessionManager.getInstance()
            .updateNetworkForPkg(pkg, networkState == NetworkState.WIFI_ONLY)

    }

    fun setSyncSwitchState(pkg: String, enable: Boolean) {
        if (!awaitInitialized()) return
        // The switch state is persisted synchronously, before any sync or cancel work is
        // scheduled.
        syncSwitchRepository.setSyncSwitch(
            pkg,
            if (enable) SyncSwitchState.ON else SyncSwitchState.OFF
        )
        // Enabling queues a forced PULL_PUSH sync of every database and file zone the provider
        // reports. Disabling cancels the package's sync.
        CoroutineScope(Dispatchers.Main).launch {
            if (enable) {
                val providerCaller = ProviderCaller(appContext, pkg);
                val extras = Bundle()
                extras.putString("sync_mode", Mode.PULL_PUSH.name)
                extras.putBoolean("force_sync", true)
                val dbZones = providerCaller.allDbZones
                val fileZones = providerCaller.allFileZones
                requestSync(pkg, dbZones, fileZones, extras)
            } else {
                cancelSync(pkg)
            }
        }
    }

    enum class Mode {
        PUSH,
        PULL_PUSH
    }

    enum class NetworkState {
        ALL,
        WIFI_ONLY
    }

    /**
     * notifyStatusChange treats PENDING, WAIT_SYNC and SYNCING as syncing and treats only FAIL as
     * failed.
     */
    enum class Status {
        PENDING,
        WAIT_SYNC,
        SYNCING,
        SUCCESS,
        CANCELED,
        FAIL
    }

    enum class SyncPriority {
        NORMAL,
        HIGH
    }

    enum class SyncSwitchState {
        ON,
        OFF
    }
}
