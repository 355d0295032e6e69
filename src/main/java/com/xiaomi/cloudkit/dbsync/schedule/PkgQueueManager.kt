/*
 * Keeps an in-memory priority queue of per-package sync records, mirrored row by row in the
 * in_progress_packages table, and moves each record's database part and file part through statuses
 * such as PENDING, WAIT_SYNC, SYNCING and the finished states. Construction reloads the table,
 * deletes rows for packages that are not installed, and resets interrupted records to PENDING.
 * Requests enter through toPendingExceptSyncing, which merges into an existing record or queues a
 * new one, then arms a debounced consumer on a private HandlerThread. The consumer starts file
 * sync for PENDING file parts and moves PENDING database parts to WAIT_SYNC, which queryTask later
 * hands out in groups. Each status change here is written through persistPkgInfo, which upserts
 * the row and notifies SchedulingManager.
 */
package com.xiaomi.cloudkit.dbsync.schedule

import miuix.provision.ProvisionUtils
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import com.xiaomi.cloudkit.common.utils.CKLogger
import com.xiaomi.cloudkit.common.utils.CloudKitUtils
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager.Mode
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager.Status
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager.SyncPriority
import com.xiaomi.cloudkit.dbsync.server.protocol.ErrorCodes
import com.xiaomi.cloudkit.dbsync.session.manager.CloudKitSessionManager
import com.xiaomi.cloudkit.dbsync.session.manager.session.DatabaseSession
import com.xiaomi.cloudkit.dbsync.utils.CKCTAQueryHelper
import com.xiaomi.cloudkit.filesync.session.helper.DownloadSessionHelper
import com.xiaomi.cloudkit.filesync.session.helper.SyncSessionHelper
import com.xiaomi.cloudkit.filesync.session.helper.UploadSessionHelper
import miui.accounts.ExtraAccountManager
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.concurrent.PriorityBlockingQueue
import kotlin.math.min

class PkgQueueManager(private val dbHelper: CKDBHelper) {

    /**
     * Holds at most one record per package name, because every offer is preceded by a lookup by
     * name. Its iterator does not return elements in priority order, so the methods here filter
     * and sort instead of relying on queue order.
     */
    private val pendingPackages: PriorityBlockingQueue<CKPkgInfo>
    /**
     * Bound to consumerThread's looper, so consumeRunnable runs on that thread and not on the
     * caller's thread.
     */
    private val consumerHandler: Handler
    private val consumerThread: HandlerThread
    /**
     * Start of the current debounce window in epoch milliseconds, where 0 means no window is open.
     * It is cleared when the consumer is posted immediately or when a gate in
     * startOrResetDelayTask fails.
     */
    private var firstDelayTime = 0L

    // 消费者任务逻辑
    private val consumeRunnable = Runnable { runConsumer() }

    // 初始化优先级队列
    init {
        // The comparator compares the second argument's priority with the first, which reverses
        // SyncPriority's natural declaration order, so the constant declared last sits at the
        // head.
        pendingPackages = PriorityBlockingQueue(11) { pkgInfo1: CKPkgInfo, pkgInfo2: CKPkgInfo ->
            pkgInfo2.priority.compareTo(
                pkgInfo1.priority
            )
        }
        consumerThread = HandlerThread("PkgQueueManager_consumer")
        // The thread must be started before its looper can be taken for the Handler below.
        consumerThread.start()
        consumerHandler = Handler(consumerThread.looper)
        // 从持久化恢复未完成的包
        loadInProgressPackages()
        // Runs after loadInProgressPackages because it only inspects records already in the queue;
        // it also arms the first consumer run.
        recoverInProgressPackages()
    }

    /**
     * Builds one record from the current cursor row. Enum columns fall back when they are null or
     * hold an unknown name: a priority column with null or an unrecognised name yields NORMAL, and
     * a status column in either case yields PENDING. Zone columns are comma-joined text as written
     * by toContentValues, and a null column gives an empty set.
     */
    private fun readPkgInfo(cursor: Cursor): CKPkgInfo {
        val pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"))
        val priority = try {
            SyncPriority.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("priority")) ?: "NORMAL")
        } catch (e: IllegalArgumentException) {
            SyncPriority.NORMAL
        }
        val lastSyncTime = cursor.getLong(cursor.getColumnIndexOrThrow("last_sync_time"))

        // 读取文件信息（ckFileInfo）
        val fileZones = cursor.getString(cursor.getColumnIndexOrThrow("file_zones"))
            ?.split(",")?.toMutableSet() ?: LinkedHashSet()
        val fileStatus = try {
            Status.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("file_status")) ?: "PENDING")
        } catch (e: IllegalArgumentException) {
            Status.PENDING
        }
        val fileFailCode = cursor.getInt(cursor.getColumnIndexOrThrow("file_fail_code"))
        val fileFailReason = cursor.getString(cursor.getColumnIndexOrThrow("file_fail_reason")) ?: ""
        val fileTotalSize = cursor.getLong(cursor.getColumnIndexOrThrow("file_total_size"))
        val fileSizeProgress = cursor.getLong(cursor.getColumnIndexOrThrow("file_size_progress"))
        // toContentValues stores booleans as 1 or 0, so any positive value reads as true.
        val fileIsBg = cursor.getInt(cursor.getColumnIndexOrThrow("file_is_bg")) > 0
        val fileMode = try {
            Mode.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("file_mode")) ?: "PUSH")
        } catch (e: IllegalArgumentException) {
            Mode.PULL_PUSH
        }
        val fileInfo = CKFileInfo(
            zones = fileZones,
            status = fileStatus,
            failCode = fileFailCode,
            failReason = fileFailReason,
            totalSize = fileTotalSize,
            sizeProgress = fileSizeProgress,
            isBg = fileIsBg,
            mode = fileMode
        )

        // 读取数据库信息（ckDBInfo）
        val dbZones = cursor.getString(cursor.getColumnIndexOrThrow("db_zones"))
            ?.split(",")?.toMutableSet() ?: LinkedHashSet()
        val dbStatus = try {
            Status.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("db_status")) ?: "PENDING")
        } catch (e: IllegalArgumentException) {
            Status.PENDING
        }
        val dbFailCode = cursor.getInt(cursor.getColumnIndexOrThrow("db_fail_code"))
        val dbFailReason = cursor.getString(cursor.getColumnIndexOrThrow("db_fail_reason")) ?: ""
        val dbTotalSize = cursor.getLong(cursor.getColumnIndexOrThrow("db_total_size"))
        val dbSizeProgress = cursor.getLong(cursor.getColumnIndexOrThrow("db_size_progress"))
        val dbIsBg = cursor.getInt(cursor.getColumnIndexOrThrow("db_is_bg")) > 0
        // A null db_mode column reads as PUSH, and an unrecognised name also falls back to PUSH.
        val dbMode = try {
            Mode.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("db_mode")) ?: "PUSH")
        } catch (e: IllegalArgumentException) {
            Mode.PUSH
        }
        val dbInfo = CKDBInfo(
            zones = dbZones,
            status = dbStatus,
            failCode = dbFailCode,
            failReason = dbFailReason,
            totalSize = dbTotalSize,
            sizeProgress = dbSizeProgress,
            isBg = dbIsBg,
            mode = dbMode
        )

        // 构建并返回 CKPkgInfo
        return CKPkgInfo(
            pkg = pkg,
            priority = priority,
            lastSyncTime = lastSyncTime,
            ckDBInfo = dbInfo,
            ckFileInfo = fileInfo
        )
    }

    // 从数据库加载未完成的包
    private fun loadInProgressPackages() {
        // Reads every row with no filter. It is called once from init, before anything has been
        // posted to the consumer thread.
        dbHelper.readableDatabase.query(
            "in_progress_packages",
            null, null, null, null, null, null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Rows for packages that are not installed are deleted and never enter the queue.
                // Installed ones are queued only if no record with the same name is already there.
                val pkgInfo = readPkgInfo(cursor)
                // 检查包是否CK安装
                if (!CloudKitUtils.isPackageInstalled(
                        pkgInfo.pkg,
                        SchedulingManager.appContext
                    )
                ) {
                    // 包未安装，从数据库中移除
                    dbHelper.readableDatabase.delete(
                        "in_progress_packages",
                        "pkg = ?",
                        arrayOf(pkgInfo.pkg)
                    )
                } else {
                    // 检查队列中是否已经存在
                    if (pendingPackages.none { it.pkg == pkgInfo.pkg }) {
                        pendingPackages.offer(pkgInfo)
                    }
                }
            }
        }
    }

    // 查询操作
    @Synchronized
    fun queryTask(count: Int): List<Set<CKPkgInfo>> {
        // Hands out up to count groups of database work. Only records whose database part is
        // WAIT_SYNC are eligible, and each chosen record is moved to SYNCING and persisted before
        // it is returned, so a second call does not return it again. Example: three WAIT_SYNC
        // records and a count of 2 give two single-package groups, and the third record stays
        // WAIT_SYNC.
        CKLogger.d("PkgQueueManager", "db queryTask: requesting $count groups")
        val result = mutableListOf<Set<CKPkgInfo>>()
        // 1. 获取所有ckDBInfo.status为WAIT_SYNC的包
        val allPendingPkgs = pendingPackages.filter { it.ckDBInfo.status == Status.WAIT_SYNC }
        // 2. 分组
        val groups = selectTopPackages(allPendingPkgs, count)
        logGroups(groups)
        // 3. 更新状态为SYNCING并持久化
        for (group in groups) {
            for (pkgInfo in group) {
                // The status must change before persistPkgInfo so that both the row and the
                // notification carry SYNCING.
                pkgInfo.ckDBInfo.status = Status.SYNCING
                persistPkgInfo(pkgInfo)
            }
            result.add(group)
        }
        return result
    }

    // 将符合条件的包筛选出来，并根据优先级和上次同步时间排序
    private fun selectTopPackages(
        packages: List<CKPkgInfo>,
        maxFilteredCount: Int
    ): List<Set<CKPkgInfo>> {
        // Sorts on two keys: HIGH priority first, then records whose last sync is more than seven
        // days old. sortedWith is stable, so ties keep the queue's iteration order. Each record
        // becomes its own one-element group. Example: with A (NORMAL, synced yesterday), B (HIGH,
        // synced yesterday), C (NORMAL, synced ten days ago) and a limit of 2, the order is B, C,
        // A and the result is [{B}, {C}].
        val filteredPackages = mutableListOf<Set<CKPkgInfo>>()

        val currentTime = System.currentTimeMillis()
        val oneWeekInMillis = 7 * 24 * 60 * 60 * 1000L

        // 将包的优先级和同步时间进行排序（优先级高的包排在前面）
        val sorted = packages.sortedWith(compareBy<CKPkgInfo> { info: CKPkgInfo ->
            if (info.priority == SyncPriority.HIGH) 0 else 1
        }.thenBy { pkgInfo ->
            // 如果上次同步时间超过一周，排在前面
            if (currentTime - pkgInfo.lastSyncTimeValue > oneWeekInMillis) 0 else 1
        })

        for (sortedPackage in sorted) {
            filteredPackages.add(setOf(sortedPackage))
            // The size check runs after adding, so a limit of 0 or less still yields one group
            // when any record is eligible. An empty input yields an empty list.
            if (filteredPackages.size >= maxFilteredCount) {
                break
            }
        }
        return filteredPackages
    }

    // 打印指定包的同步状态日志
    private fun logPkgStatus(pkg: String) {
        // Looks the name up in the queue, not in the table, so a record that was persisted without
        // being queued, such as cancelSync's placeholder, logs as not found.
        val statusLog = StringBuilder()

        // 查找指定包
        val targetPkg = pendingPackages.firstOrNull { info: CKPkgInfo -> info.pkg == pkg }

        // 如果指定包不存在，记录信息
        if (targetPkg == null) {
            statusLog.append("No matching package found for pkg: $pkg\n")
        } else {
            // 获取并格式化目标包的信息
            val pkgName = targetPkg.pkg
            // A null lastSyncTime is formatted as -1.
            val lastSyncTime = CloudKitUtils.getReadableTime(targetPkg.lastSyncTime ?: -1L)
            val status = targetPkg.ckDBInfo.status
            val failCode = targetPkg.ckDBInfo.failCode
            val failReason = targetPkg.ckDBInfo.failReason
            val zones = targetPkg.ckDBInfo.zones.joinToString(", ")

            // 添加文件相关信息
            val fileStatus = targetPkg.ckFileInfo.status
            val fileFailCode = targetPkg.ckFileInfo.failCode
            val fileFailReason = targetPkg.ckFileInfo.failReason

            statusLog.append(
                "CKSyncStatus: $pkgName - lastSyncTime: $lastSyncTime, " +
                        "DB Status: $status, DB FailCode: $failCode, DB FailReason: $failReason, DB Zones: $zones, " +
                        "File Status: $fileStatus, File FailCode: $fileFailCode, File FailReason: $fileFailReason" +
                        "\n"
            )
        }

        // 输出最终的状态日志
        CKLogger.i("PkgQueueManager", statusLog.toString())
    }

    // 打印分组内容
    private fun logGroups(groups: List<Set<CKPkgInfo>>) {
        val logMessage = StringBuilder()
        for (i in groups.indices) {
            logMessage.append("Group ${i + 1}:\n")
            for (info in groups[i]) {
                // Reads the Wi-Fi-only setting from SchedulingManager for each listed package.
                logMessage.append("  ${info.pkg} (Priority: ${info.priority}, Mode: ${info.ckDBInfo.mode}, Network isWifiOnly: ${SchedulingManager.isWifiOnly(info.pkg)}, Last Sync: ${CloudKitUtils.getReadableTime(info.lastSyncTimeValue)})\n")
            }
            logMessage.append("\n")
        }
        CloudKitUtils.logLongMessage("PkgQueueManager", logMessage.toString())
    }

    // 将 CKPkgInfo 转换为 ContentValues（插入或更新操作的数据映射）
    private fun toContentValues(pkgInfo: CKPkgInfo): ContentValues {
        // These column names must match the ones read in readPkgInfo, because persisted rows are
        // read back through it after a restart. Zones are joined with commas here and split on
        // commas there, so a zone name that contains a comma comes back as two zones.
        return ContentValues().apply {
            put("pkg", pkgInfo.pkg)
            put("priority", pkgInfo.priority.name)
            put("last_sync_time", pkgInfo.lastSyncTime)

            // 将 ckDBInfo 拆分并存储到新的字段
            put("db_zones", pkgInfo.ckDBInfo.zones.joinToString(","))
            put("db_status", pkgInfo.ckDBInfo.status.name)
            put("db_fail_code", pkgInfo.ckDBInfo.failCode)
            put("db_fail_reason", pkgInfo.ckDBInfo.failReason)
            put("db_total_size", pkgInfo.ckDBInfo.totalSize)
            put("db_size_progress", pkgInfo.ckDBInfo.sizeProgress)
            put("db_is_bg", if (pkgInfo.ckDBInfo.isBg) 1 else 0)
            put("db_mode", pkgInfo.ckDBInfo.mode.name)

            // 将 ckFileInfo 拆分并存储到新的字段
            put("file_zones", pkgInfo.ckFileInfo.zones.joinToString(","))
            put("file_status", pkgInfo.ckFileInfo.status.name)
            put("file_fail_code", pkgInfo.ckFileInfo.failCode)
            put("file_fail_reason", pkgInfo.ckFileInfo.failReason)
            put("file_total_size", pkgInfo.ckFileInfo.totalSize)
            put("file_size_progress", pkgInfo.ckFileInfo.sizeProgress)
            put("file_is_bg", if (pkgInfo.ckFileInfo.isBg) 1 else 0)
            put("file_mode", pkgInfo.ckFileInfo.mode.name)
        }
    }

    // 持久化操作（插入或更新包信息到数据库）
    @Synchronized
    fun persistPkgInfo(pkgInfo: CKPkgInfo) {
        // 更新持久化队列
        val db = dbHelper.writableDatabase
        // Upserts by package name: the update targets the row with this pkg, and a new row is
        // inserted only when no row matched. This keeps one row per package for writes made
        // through this method. The notification and the status log run inside the transaction,
        // after it is marked successful but before it ends.
        val values = toContentValues(pkgInfo)

        db.beginTransaction()
        try {
            // 尝试更新，如果没有受影响的行数则插入
            val rowsAffected = db.update(
                "in_progress_packages",
                values,
                "pkg = ?",
                arrayOf(pkgInfo.pkg)
            )
            if (rowsAffected == 0) {
                db.insert("in_progress_packages", null, values)
            }
            db.setTransactionSuccessful()
            // Callers set statuses before calling, because this notification reports the record
            // exactly as it is passed in.
            SchedulingManager.notifyStatusChange(pkgInfo)
            logPkgStatus(pkgInfo.pkg)
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so an exception
            // from update or insert rolls the row change back.
            db.endTransaction()
        }
    }

    // 消费者任务逻辑
    private fun runConsumer() {
        // 检查是否有小米账号
        val xiaomiAccount = ExtraAccountManager.getXiaomiAccount(SchedulingManager.appContext)
        // Runs on consumerThread. Without an account it returns without touching any record, so
        // pending records wait for the next scheduled run.
        if (xiaomiAccount == null) {
            CKLogger.i("PkgQueueManager", "no account in runConsumer")
            return
        }
        processPendingPackages()
    }

    // 处理待处理的包并启动会话
    @Synchronized
    private fun processPendingPackages() {
        // ckDBInfo.status 或 ckFileInfo.status 为 PENDING 的包
        val pendingPkgs = pendingPackages.filter {
            // Picks records where either part is PENDING. A record with both parts past PENDING is
            // left alone here.
            it.ckDBInfo.status == Status.PENDING || it.ckFileInfo.status == Status.PENDING
        }
        CKLogger.d("PkgQueueManager", "after processPendingPackagesAndStartSessionIfNeeded pendingPackages: $pendingPkgs")
        if (pendingPkgs.isNotEmpty()) {
            var needStartSession = false
            for (pkg in pendingPkgs) {
                // A false result from this check marks both parts FAIL with the auth error and
                // skips the record.
                val isValid: Boolean = CloudKitUtils.checkRequestPackagesIsInvalidate(
                    SchedulingManager.appContext, pkg.pkg)
                if (!isValid) {
                    // Invalid package; skip processing
                    CKLogger.d("PkgQueueManager", "Invalid package: ${pkg.pkg}")
                    markAuthFailed(pkg)
                    continue
                }
                // With the switch off nothing is changed or persisted, so the record stays PENDING
                // and is picked up again on the next consumer run.
                val isSwitchOn = SchedulingManager.isSyncSwitchOn(pkg.pkg)
                if (isSwitchOn) {
                    // DB update
                    if (pkg.ckDBInfo.status == Status.PENDING
                        || pkg.ckDBInfo.status == Status.WAIT_SYNC) {
                        // WAIT_SYNC is included so that a record whose database part is already
                        // waiting, picked up because its file part was PENDING, still triggers a
                        // session start.
                        pkg.ckDBInfo.status = Status.WAIT_SYNC
                        needStartSession = true
                    }
                    // File update
                    if (pkg.ckFileInfo.status == Status.PENDING) {
                        // The file part skips WAIT_SYNC and goes straight to SYNCING when fileSync
                        // is requested.
                        pkg.ckFileInfo.status = Status.SYNCING
                        SchedulingManager.fileSync(pkg)
                    }
                    CKLogger.i("PkgQueueManager", "CKSyncStatus: start sync pkg: ${pkg.pkg}")
                    persistPkgInfo(pkg)
                } else {
                    CKLogger.i("PkgQueueManager", "pkg ${pkg.pkg} is syncOff")
                }
            }
            // startSession is called once per pass, however many records moved to WAIT_SYNC.
            if (needStartSession) {
                SchedulingManager.startSession()
            }
        }
    }

    // 取消指定包的同步并持久化
    @Synchronized
    fun cancelSync(pkgName: String) {
        // Cancels the running work of whichever part is SYNCING, marks that part CANCELED, then
        // persists. A name that is not in the queue gets a placeholder record with both parts
        // CANCELED. That placeholder is written to the table but not offered to the queue, and
        // because neither part is SYNCING, no session is touched.
        CKLogger.d("PkgQueueManager", "Cancelling sync for package: $pkgName")
        // 查找 pkg 对应的 CKPkgInfo
        var pkgInfo = pendingPackages.firstOrNull { it.pkg == pkgName}
        if (pkgInfo == null) {
            // 在队列外，依然可以尝试立即取消
            pkgInfo = CKPkgInfo(
                pkg = pkgName,
                priority = SyncPriority.NORMAL,
                ckDBInfo = CKDBInfo(
                    zones = LinkedHashSet(),
                    status = Status.CANCELED,
                    failCode = 0,
                    failReason = null,
                    totalSize = 0,
                    sizeProgress = 0,
                    isBg = false,
                    mode = Mode.PULL_PUSH
                ),
                ckFileInfo = CKFileInfo(
                    zones = LinkedHashSet(),
                    status = Status.CANCELED,
                    failCode = 0,
                    failReason = null,
                    totalSize = 0,
                    sizeProgress = 0,
                    isBg = false,
                    mode = Mode.PULL_PUSH
                )
            )
        }
        // 查看 DB 是否处于 SYNCING
        if (pkgInfo.ckDBInfo.status == Status.SYNCING) {
            // 取消 DB
            CloudKitSessionManager.getInstance().currentSession?.let { session ->
                if (session is DatabaseSession) {
                    // Only the current session is asked, and only when it is a DatabaseSession; in
                    // any other case only the status changes.
                    session.cancelPkgTask(pkgName)
                }
            }
            pkgInfo.ckDBInfo.status = Status.CANCELED
        }
        // 查看 File 是否处于 SYNCING
        if (pkgInfo.ckFileInfo.status == Status.SYNCING) {
            // 取消 File
            SyncSessionHelper.getSyncSession()?.cancelTask(pkgName)
            // All three kinds of file session are asked, each one only if it currently exists.
            DownloadSessionHelper.getDownloadSession()?.cancelAllPkgTask(pkgName)
            UploadSessionHelper.getUploadSession()?.cancelAllPkgTask(pkgName)
            pkgInfo.ckFileInfo.status = Status.CANCELED
        }
        // When pkgInfoStatus is WAIT_SYNC or PENDING, both parts are cancelled without any session
        // call.
        if (pkgInfo.pkgInfoStatus == Status.WAIT_SYNC || pkgInfo.pkgInfoStatus == Status.PENDING) {
            pkgInfo.ckDBInfo.status = Status.CANCELED
            pkgInfo.ckFileInfo.status = Status.CANCELED
        }
        persistPkgInfo(pkgInfo)
    }

    /**
     * Returns the queued instance itself. A caller's changes to it therefore affect this queue's
     * record, but they reach the table only through persistPkgInfo.
     */
    @Synchronized
    fun getPkgInfoByPkgName(pkgName: String): CKPkgInfo? {
        return pendingPackages.firstOrNull { it.pkg == pkgName }
    }

    /**
     * Folds a new request's database part into the queued one according to the queued part's
     * status. A SYNCING part keeps running, gets needRetry set and takes in the new zones and
     * mode. A waiting or pending part just takes them in. A finished part (SUCCESS, FAIL,
     * CANCELED) is replaced by the new zones and mode and set back to PENDING. Any other status
     * leaves the part unchanged.
     */
    private fun mergeDbInfo(existingDbInfo: CKDBInfo, newDbInfo: CKDBInfo) {
        when (existingDbInfo.status) {
            Status.SYNCING -> {
                // 设置需要重试，并更新zones和mode
                existingDbInfo.needRetry = true
                mergePendingDbInfo(existingDbInfo, newDbInfo)
            }
            Status.WAIT_SYNC, Status.PENDING  -> mergePendingDbInfo(existingDbInfo, newDbInfo)
            Status.SUCCESS, Status.FAIL, Status.CANCELED  -> {
                // 完成同步后，状态恢复为PENDING，zones和mode由新的PkgInfo覆盖
                existingDbInfo.zones = Collections.synchronizedSet(HashSet(newDbInfo.zones))
                existingDbInfo.mode = newDbInfo.mode
                existingDbInfo.status = Status.PENDING
            }
            else -> {}
        }
    }

    /**
     * Applies the same rules as mergeDbInfo to the file part, without mode. Example: a SYNCING
     * part with zones {a} and a request with {b} ends with {a, b} and needRetry set, while a FAIL
     * part ends with just {b} and PENDING.
     */
    private fun mergeFileInfo(existingFileInfo: CKFileInfo, newFileInfo: CKFileInfo) {
        when (existingFileInfo.status) {
            Status.SYNCING -> {
                // 设置需要重试，并更新zones
                existingFileInfo.needRetry = true
                existingFileInfo.zones.addAll(newFileInfo.zones)
            }
            Status.WAIT_SYNC, Status.PENDING  -> {
                existingFileInfo.zones.addAll(newFileInfo.zones)
            }
            Status.SUCCESS, Status.FAIL, Status.CANCELED -> {
                // 完成同步后，状态恢复为PENDING，zones由新的PkgInfo覆盖
                existingFileInfo.zones = Collections.synchronizedSet(HashSet(newFileInfo.zones))
                existingFileInfo.status = Status.PENDING
            }
            else -> {}
        }
    }

    /**
     * Priority only moves up: a HIGH request raises the record, and a NORMAL request never lowers
     * it. The merged record is persisted once, after both parts are folded in.
     */
    private fun mergePkgInfo(existingPkgInfo: CKPkgInfo, newPkgInfo: CKPkgInfo) {
        // 1. 更新 db 和 file 信息
        mergeDbInfo(existingPkgInfo.ckDBInfo, newPkgInfo.ckDBInfo)
        mergeFileInfo(existingPkgInfo.ckFileInfo, newPkgInfo.ckFileInfo)

        // 2. 更新优先级，如果新的优先级更高，则覆盖
        if (newPkgInfo.priority == SyncPriority.HIGH) {
            existingPkgInfo.priority = SyncPriority.HIGH
        }

        // 3. 将组合后的PkgInfo持久化保存
        persistPkgInfo(existingPkgInfo)
    }

    /**
     * PULL_PUSH wins over any other mode. Existing PUSH plus new PULL_PUSH gives PULL_PUSH,
     * existing PUSH plus new PUSH keeps PUSH, and in every other case the existing mode is kept.
     */
    private fun mergePendingDbInfo(existingDbInfo: CKDBInfo, newDbInfo: CKDBInfo) {
        // 更新zones和mode
        existingDbInfo.zones.addAll(newDbInfo.zones)
        if (newDbInfo.mode == Mode.PULL_PUSH || existingDbInfo.mode == Mode.PULL_PUSH) {
            existingDbInfo.mode = Mode.PULL_PUSH
        }
    }

    // 初始化恢复正在处理的包
    private fun recoverInProgressPackages() {
        // Records that were waiting or syncing when the previous run ended are reset to PENDING so
        // the consumer restarts them. They are marked auth-failed instead when the package check
        // returns false.
        val inProgressPackages = pendingPackages.filter {
            it.pkgInfoStatus == Status.SYNCING || it.pkgInfoStatus == Status.WAIT_SYNC
        }
        for (pkgInfo in inProgressPackages) {
            val isValid: Boolean = CloudKitUtils.checkRequestPackagesIsInvalidate(SchedulingManager.appContext, pkgInfo.pkg)
            if (isValid) {
                // 发起请求重新调度同步
                resetToPending(pkgInfo)
            } else {
                markAuthFailed(pkgInfo)
            }
        }
        // Called with false, so on a freshly opened window the consumer is posted after 2000 ms
        // rather than at once.
        startOrResetDelayTask(false)
    }

    /**
     * Debounces consumer runs. Three gates come first: setup done, CTA granted according to the
     * provider call, and an account present. If any gate fails, the window is cleared and nothing
     * is posted or removed. Otherwise the first call opens a window, and each call replaces the
     * pending post with one delayed by min(2000, time left in a 60000 ms window). Example: with a
     * window opened at t=0, a call at t=10000 posts with a 2000 ms delay, a call at t=59000 posts
     * with 1000 ms, and a call at t=61000 posts at once.
     */
    private fun startOrResetDelayTask(isForceSync: Boolean) {
        CKLogger.d("PkgQueueManager", "startOrResetDelayTask isForceSync: $isForceSync")
        // 设备是否激活
        if (!ProvisionUtils.isSetupDone(SchedulingManager.appContext)) {
            CKLogger.i("PkgQueueManager", "device is not provisioned in startOrResetDelayTask")
            firstDelayTime = 0L
            return
        }
        // 是否已授予CTA
        val uri =
            Uri.parse("content://com.miui.cloudservice.provider.CTAStateCheckProvider")
        val isCTAGranted = CKCTAQueryHelper.queryCTAGrantedByProviderCall(
            SchedulingManager.appContext, uri)
        if (!isCTAGranted) {
            CKLogger.i("PkgQueueManager", "CTA is not allowed in startOrResetDelayTask")
            firstDelayTime = 0L
            return
        }
        // 检查是否有小米账号
        val xiaomiAccount = ExtraAccountManager.getXiaomiAccount(SchedulingManager.appContext)
        if (xiaomiAccount == null) {
            CKLogger.i("PkgQueueManager", "no account in startOrResetDelayTask")
            firstDelayTime = 0L
            return
        }

        val currentTime = System.currentTimeMillis()

        // 如果还没有记录 firstDelayTime，记录当前时间
        if (firstDelayTime == 0L) {
            firstDelayTime = currentTime
        }

        // 取消之前的延迟任务
        consumerHandler.removeCallbacks(consumeRunnable)

        // A forced request skips the window and posts at once.
        if (!isForceSync) {
            // 延迟时间 = firstDelayTime 到当前时间的距离
            val elapsedTime = currentTime - firstDelayTime

            // 如果距离超过 1 分钟，执行任务
            if (elapsedTime >= 60000L) {
                CKLogger.d(
                    "PkgQueueManager",
                    "startOrResetDelayTask start immediately : firstDelayTime: $firstDelayTime, elapsedTime: $elapsedTime"
                )
                consumerHandler.post(consumeRunnable)
                // Only immediate posts close the window. When a delayed post fires, firstDelayTime
                // keeps its value, so the next call made more than 60000 ms after it posts at
                // once.
                firstDelayTime = 0L
            } else {
                // 否则，安排剩余时间后执行
                val remainingTime = 60000L - elapsedTime
                consumerHandler.postDelayed(consumeRunnable, min(2000L, remainingTime))
            }
        } else {
            consumerHandler.post(consumeRunnable)
            firstDelayTime = 0L
        }
    }

    /**
     * Fails both parts with XMS_AUTH_FAIL's code and message and persists, which also notifies
     * SchedulingManager. The record stays in the queue.
     */
    private fun markAuthFailed(pkg: CKPkgInfo) {
        val failCode = ErrorCodes.XMS_AUTH_FAIL
        pkg.ckDBInfo.status = Status.FAIL
        pkg.ckDBInfo.failCode = failCode.code
        pkg.ckDBInfo.failReason = failCode.message
        pkg.ckFileInfo.status = Status.FAIL
        pkg.ckFileInfo.failCode = failCode.code
        pkg.ckFileInfo.failReason = failCode.message
        persistPkgInfo(pkg)
    }

    /**
     * Both parts go to PENDING, whichever one was in progress.
     */
    private fun resetToPending(pkgInfo: CKPkgInfo) {
        CKLogger.i("PkgQueueManager", "CKSyncStatus: request sync pkg when init: ${pkgInfo.pkg}")
        val status = Status.PENDING
        pkgInfo.ckDBInfo.status = status
        pkgInfo.ckFileInfo.status = status
        persistPkgInfo(pkgInfo)
    }

    /**
     * Entry point for a sync request. The package check runs before the queue changes. On a false
     * result, the incoming record (not the queued one) is marked auth-failed, its row overwrites
     * the table row for that package, and no run is scheduled. Otherwise the request is merged
     * into the existing record, or queued and persisted as a new one, and then the consumer is
     * armed.
     */
    @Synchronized
    fun toPendingExceptSyncing(pkgInfo: CKPkgInfo, isForceSync: Boolean) {
        // 查找要替换的包信息
        val existingPkgInfo = pendingPackages.firstOrNull { it.pkg == pkgInfo.pkg }
        val isValid: Boolean = CloudKitUtils.checkRequestPackagesIsInvalidate(
            SchedulingManager.appContext, pkgInfo.pkg)
        if (!isValid) {
            // Invalid package; skip processing
            markAuthFailed(pkgInfo)
            return
        }
        if (existingPkgInfo != null) {
            this.mergePkgInfo(existingPkgInfo, pkgInfo)
        } else {
            // 如果包不存在，直接添加到队列中
            pendingPackages.offer(pkgInfo)
            persistPkgInfo(pkgInfo)
        }
        startOrResetDelayTask(isForceSync)
    }

    companion object
}
